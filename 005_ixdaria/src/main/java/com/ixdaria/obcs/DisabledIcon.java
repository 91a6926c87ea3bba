/*
 * Wraps another icon and paints a greyed copy of it, taking its size from the wrapped icon. A
 * missing icon gives a size of zero and paints nothing.
 */
package com.ixdaria.obcs;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.GrayFilter;
import javax.swing.Icon;

/**
 * An icon drawn greyed out, for disabled tree entries.
 */
public class DisabledIcon implements Icon
{
	private final Icon icon;

	public DisabledIcon(Icon icon)
	{
		this.icon = icon;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// This guard is needed because a BufferedImage with zero width or height would throw.
		if (icon == null || getIconWidth() <= 0 || getIconHeight() <= 0)
			return;
		// The icon is drawn into an ARGB buffer at the origin, so its transparency survives the
		// grey filter.
		BufferedImage image = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics ig = image.createGraphics();
		icon.paintIcon(c, ig, 0, 0);
		ig.dispose();
		Image grey = GrayFilter.createDisabledImage(image);
		g.drawImage(grey, x, y, c);
	}

	public int getIconWidth()
	{
		return icon == null ? 0 : icon.getIconWidth();
	}

	public int getIconHeight()
	{
		return icon == null ? 0 : icon.getIconHeight();
	}
}
