package com.ixdaria.obc.ui.window;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

/**
 * Empty border for JMessageDialog that paints the content border.
 */
class ContentBorder extends EmptyBorder
{
	private final JMessageDialog dialog;

	ContentBorder(JMessageDialog dialog, int borderT, int borderL, int borderB, int borderR)
	{
		super(borderT, borderL, borderB, borderR);
		this.dialog = dialog;
	}

	/**
	 * Paint content border.
	 * 
	 * @see javax.swing.border.Border#paintBorder(Component, Graphics, int, int, int, int)
	 */
	public void paintBorder(Component c, Graphics gc, int x, int y, int w, int h)
	{
		Color oc = gc.getColor();

		// Shifts the origin to the border area; the origin and the color are both restored
		// afterwards so the caller's Graphics is left unchanged.
		gc.translate(x, y);

		gc.setColor(dialog.contentBorderColor);
		// drawRect covers width+1 pixels, so w=100 draws columns 0 to 99 and stays inside the
		// area.
		gc.drawRect(0, 0, w - 1, h - 1);

		gc.translate(-x, -y);

		gc.setColor(oc);

	}
}
