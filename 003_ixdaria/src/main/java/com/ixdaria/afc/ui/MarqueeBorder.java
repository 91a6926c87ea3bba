/*
 * Draws a one-pixel rectangle in the marquee's border color around the border area, using the
 * insets set at construction. The Graphics color and origin are restored afterwards.
 */
package com.ixdaria.afc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class MarqueeBorder 
	extends EmptyBorder 
{
	private final Marquee marquee;

	MarqueeBorder(Marquee marquee, int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
		this.marquee = marquee;
	}

	public void paintBorder(Component comp, Graphics g, int x, int y, int w, int h)
	{
		Color orgColor = g.getColor();
		
		g.translate(x, y);
		
		g.setColor(marquee.borderColor);

		g.drawRect(0, 0, w - 1, h - 1);

		g.translate(-x, -y);
		
		g.setColor(orgColor);
	}
}
