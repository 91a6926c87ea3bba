/*
 * Border for a JBackupTitledPanel that draws a frame whose top line sits three pixels down and
 * whose left edge shows only when the panel's showLeftEdge flag is set.
 */
package com.ixdaria.obc.ui.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

class TitledPanelBorder extends EmptyBorder
{
	private final JBackupTitledPanel panel;

	TitledPanelBorder(JBackupTitledPanel source, int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
		panel = source;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
	{
		Color color = g.getColor();

		g.translate(x, y);

		g.setColor(panel.borderColor);
		// The top line is drawn at y=3 rather than 0, so the three rows above it inside the top
		// inset stay unpainted.
		g.drawLine(0, 3, w - 1, 3);
		if (panel.showLeftEdge)
		{
			g.drawLine(0, 3, 0, h - 1);
		}
		g.drawLine(0, h - 1, w - 1, h - 1);
		g.drawLine(w - 1, 3, w - 1, h - 1);

		g.translate(-x, -y);

		g.setColor(color);
	}

	public Insets getBorderInsets(Component c, Insets insets)
	{
		// Both getBorderInsets forms read showLeftEdge on each call, so toggling it changes layout
		// without a new border; with left 5, the inset is 5 when the edge shows and 0 when hidden.
		if (panel.showLeftEdge)
		{
			insets.left = left;
		}
		else
		{
			insets.left = 0;
		}
		insets.top = top;
		insets.right = right;
		insets.bottom = bottom;
		return insets;
	}

	public Insets getBorderInsets()
	{
		int l;
		if (panel.showLeftEdge)
		{
			l = left;
		}
		else
		{
			l = 0;
		}
		return new Insets(top, l, bottom, right);
	}
}
