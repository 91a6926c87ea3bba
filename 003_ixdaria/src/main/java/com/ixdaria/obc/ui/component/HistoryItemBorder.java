/*
 * Border that keeps the empty insets it was given but paints only a one-pixel line along the
 * bottom row, in the border color the owning JHistoryItem holds at paint time.
 */
package com.ixdaria.obc.ui.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class HistoryItemBorder extends EmptyBorder
{
	private final JHistoryItem item;

	HistoryItemBorder(JHistoryItem item, int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
		this.item = item;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
	{
		Color oldColor = g.getColor();

		g.setColor(item.borderColor);
		g.translate(x, y);
		g.drawLine(0, h - 1, w - 1, h - 1);
		g.translate(-x, -y);

		g.setColor(oldColor);
	}

}
