package com.ixdaria.gwsbackup;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An icon with the image path that a web page loads it from (the description of an image icon).
 */
public class WrappedIcon implements Icon
{
	private final Icon icon;

	public WrappedIcon(Icon icon)
	{
		this.icon = icon;
	}

	/** The image path; "" when the icon has none. */
	public String getPath()
	{
		String s = icon instanceof ImageIcon ? ((ImageIcon) icon).getDescription() : null;
		return s == null ? "" : s;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		icon.paintIcon(c, g, x, y);
	}

	@Override
	public int getIconWidth()
	{
		return icon.getIconWidth();
	}

	@Override
	public int getIconHeight()
	{
		return icon.getIconHeight();
	}
}
