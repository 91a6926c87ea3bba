/*
 * Draws a one-pixel outline with unpainted corners inside a password field's border area. The
 * outline uses the field's border color when it is enabled and its disabled border color
 * otherwise.
 */
package com.ixdaria.afc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class PasswordFieldBorder
	extends EmptyBorder
{
	private final JIxdariaPasswordField passwordField;
	
	PasswordFieldBorder(JIxdariaPasswordField passwordField, int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
		this.passwordField = passwordField;
	}

	/**
	 * The offsets x and y are added to each coordinate instead of translating the Graphics, so
	 * only the color has to be restored afterwards.
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
	{
		// save original color
		Color orgColor = g.getColor();

		// change color
		if(passwordField.isEnabled())
			g.setColor(passwordField.borderColor);
		else
			g.setColor(passwordField.disabledBorderColor);

		// top line
		g.drawLine(x+1,   y,   x+w-2,   y);
		
		// left line
		g.drawLine(x,   y+1,   x,     y+h-2);
		
		// bottom line
		g.drawLine(x+1,   y+h-1, x+w-2,   y+h-1);
		
		// right line
		g.drawLine(x+w-1, y+1,   x+w-1,   y+h-2);

		// restore original color
		g.setColor(orgColor);
	}
}
