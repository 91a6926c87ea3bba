/*
 * Border for a titled panel that draws the top, bottom and right lines in the panel's border
 * color. The left line, and the left inset, appear only while the panel's showLeftLine flag is
 * set.
 */
package com.ixdaria.afc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

class TitledPanelBorder
	extends EmptyBorder
{
	private final JTitledPanel titledPanel;

	TitledPanelBorder(JTitledPanel titledPanel, int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
		this.titledPanel = titledPanel;
	}

	public void paintBorder(Component comp, Graphics g, int x, int y, int w, int h)
	{
		Color orgColor = g.getColor();
		
		g.translate(x, y);

		g.setColor(titledPanel.borderColor);
		
		// draw top line
		g.drawLine(0, 0, w-1, 0);
		
		// draw left line
		if (titledPanel.showLeftLine)
			g.drawLine(0, 0, 0, h - 1);
		
		// draw bottom line
		g.drawLine(0, h-1, w-1, h-1);
		
		// draw right line
		g.drawLine(w-1, 0, w-1, h-1);

		g.translate(-x, -y);
		
		g.setColor(orgColor);
	}

	/**
	 * Both insets methods apply the same rule, so hiding the left line also removes its space. For
	 * example, with left 2 and showLeftLine false, the left inset is 0.
	 */
	public Insets getBorderInsets(Component c, Insets insets)
	{
		// left
		insets.left = (titledPanel.showLeftLine ? left : 0);
		
		// top
		insets.top = top;

		// right
		insets.right = right;
		
		// bottom
		insets.bottom = bottom;
		
		return insets;
	}

	public Insets getBorderInsets()
	{
		// left
		int l = (titledPanel.showLeftLine ? left : 0);
		
		// top
		int t = top;

		// right
		int r = right;
		
		// bottom
		int b = bottom;

		return new Insets(t, l, b, r);
	}
}
