package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

/**
 * Border that draws a single line along the bottom edge in the explorer's border color.
 */
class ExplorerBottomBorder extends EmptyBorder
{
	private final JFileExplorer explorer;

	ExplorerBottomBorder(final JFileExplorer explorer, int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
		this.explorer = explorer;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Color savedColor = g.getColor();

		g.translate(x, y);
		g.setColor(explorer.explorerBorderColor);
		// The last pixel row inside the border is height - 1; drawing at height would fall outside
		// it.
		g.drawLine(0, height - 1, width - 1, height - 1);
		g.translate(-x, -y);
		g.setColor(savedColor);
	}
}
