/*
 * Paints the owning panel's border color along the bottom row and a rectangle in its inner title
 * color above it; with height h-2 the rectangle ends on row h-2, one row above the bottom line.
 */
package com.ixdaria.obc.ui.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class TitledPanelInnerBorder extends EmptyBorder
{
	private final JBackupTitledPanel panel;

	TitledPanelInnerBorder(JBackupTitledPanel source, int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
		panel = source;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
	{
		Color color = g.getColor();

		g.translate(x, y);
		g.setColor(panel.borderColor);
		g.drawLine(0, h - 1, w - 1, h - 1);

		g.setColor(panel.titleInnerBorderColor);
		g.drawRect(0, 0, w - 1, h - 2);

		g.translate(-x, -y);

		g.setColor(color);
	}

}
