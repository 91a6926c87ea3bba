/*
 * Paints a check box image loaded from a URL, then draws a one-pixel outline around it. The
 * outline uses the owning check box's border color, or its disabled border color when the box is
 * not enabled.
 */
package com.ixdaria.afc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.ImageIcon;

class CheckBoxIcon extends ImageIcon
{
	private final JIxdaria4StatesCheckBox checkBox;
	
	public CheckBoxIcon(JIxdaria4StatesCheckBox checkBox, URL data)
	{
		super(data);
		this.checkBox = checkBox;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		super.paintIcon(c, g, x, y);
		
		int w = getIconWidth();
		int h = getIconHeight();
		
		// save original color
		Color orgColor = g.getColor();
		
		if(checkBox.enabled)
			g.setColor(checkBox.borderColor);
		else
			g.setColor(checkBox.disabledBorderColor);

		// Translating lets the outline use coordinates relative to the icon. Each line stops one
		// pixel short of the ends, so the four corner pixels stay unpainted.
		g.translate(x, y);

		// top line
		g.drawLine(1,   0,   w-2,   0);
		
		// left line
		g.drawLine(0,   1,   0,     h-2);
		
		// bottom line
		g.drawLine(1,   h-1, w-2,   h-1);
		
		// right line
		g.drawLine(w-1, 1,   w-1,   h-2);
		
		g.translate(-x, -y);
		
		// restore original color
		g.setColor(orgColor);
	}
}
