/*
 * Border that keeps the empty insets it was given but draws a one-pixel rectangle around the whole
 * area in the panel's lineBorderColor, read at each paint.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class CDPSettingBorder extends EmptyBorder
{
	private final JOBMCDPSettingPanel panel;

	CDPSettingBorder(JOBMCDPSettingPanel panel, int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
		this.panel = panel;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
	{
		Color color = g.getColor();
		g.setColor(this.panel.lineBorderColor);

		g.translate(x, y);
		g.drawRect(0, 0, w - 1, h - 1);
		g.translate(-x, -y);

		g.setColor(color);
	}
}
