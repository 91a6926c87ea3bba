package com.ixdaria.obc.ui.component.panel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class SeparatorBorder extends EmptyBorder
{
	private final JOraclePanel settingPanel;  // reference of the owner

	/** A constructor
	 *  @pram settingPanel reference of the owner setting panel
	 *  @pram top, left, bottom, right The top, left, bottom and right margins for the border. */
	SeparatorBorder(JOraclePanel settingPanel, int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);

		this.settingPanel 	= settingPanel;
	} // SeparatorBorder()

	/** Paints the specified border appropriately. */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Color oldColor = g.getColor();
		// The translate and color change are undone afterward, so later painting with g is
		// unaffected.
		g.translate(x, y);
		g.setColor(settingPanel.separatorColor);
		// This draws one line 10 pixels below the top across the full width. For example, with
		// width 200 it runs from x 0 to 199.
		g.drawLine(0, 10, width - 1, 10);
		g.translate(-x, -y);
		g.setColor(oldColor);
	} // paintBorder()
} // SeparatorBorder
