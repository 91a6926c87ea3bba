/*
 * Draws a titled panel's inner frame. A line in the panel's border color fills the last row, and
 * above it a rectangle in the title inner border color spans rows 0 through h-2.
 */
package com.ixdaria.afc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class TitledPanelInnerBorder
	extends EmptyBorder
{
	private final JTitledPanel titledPanel;

	TitledPanelInnerBorder(JTitledPanel titledPanel, int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
		this.titledPanel = titledPanel;
	}

	public void paintBorder(Component comp, Graphics g, int x, int y, int w, int h)
	{
		Color orgColor = g.getColor();
		
		g.translate(x, y);
		
		g.setColor(titledPanel.borderColor);
		
		// draw bottom line
		g.drawLine(0, h-1, w-1, h-1);

		g.setColor(titledPanel.titleInnerBorderColor);
		
		// draw inner border
		g.drawRect(0, 0, w-1, h-2);
		
		g.translate(-x, -y);
		
		g.setColor(orgColor);
	}
}
