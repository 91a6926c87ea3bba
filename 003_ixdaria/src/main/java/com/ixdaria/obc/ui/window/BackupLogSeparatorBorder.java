/*
 * An empty border with the given insets that also paints a one-pixel line along its bottom edge in
 * the dialog's separatorColor.
 */
package com.ixdaria.obc.ui.window;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class BackupLogSeparatorBorder extends EmptyBorder {

	private final JBackupLogDialog dialog;

	BackupLogSeparatorBorder(JBackupLogDialog dialog, int top, int left, int bottom, int right) {
		super(top, left, bottom, right);
		this.dialog = dialog;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// The caller's colour is saved and the translation undone afterwards, so the Graphics is
		// handed back as it was received.
		Color bk_color = g.getColor();
		g.setColor(this.dialog.separatorColor);
		g.translate(x, y);
		// The line sits on the last row of the area; for a height of 20 it is drawn at y = 19,
		// from x = 0 to width - 1.
		g.drawLine(0, height - 1, width - 1, height - 1);
		g.translate(-x, -y);
		g.setColor(bk_color);
	}
}
