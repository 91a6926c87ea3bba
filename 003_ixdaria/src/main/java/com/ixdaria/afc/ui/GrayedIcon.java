package com.ixdaria.afc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.FilteredImageSource;

import javax.swing.Icon;

/**
 * An icon that paints a grayed out version of another icon, so that it looks
 * disabled.
 */

public class GrayedIcon implements Icon
{

	Icon icon; // associated icon
	Image image; // "grayed" image of above icon
	Color bgColor = null; // image background color

	/**
	 * Create a GrayedIcon object using icon I.
	 */
	public GrayedIcon(Icon i)
	{
		icon = i;
	}

	/**
	 * Paint I on component C at location X, Y using G. The icon is painted by
	 * creating an image (so we can filter it), painting the icon to that image,
	 * converting the image to a grayed out image, then painting the image on
	 * the graphics object.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		g.getClipBounds();

		// Create an image if we don't already have one.
		// Draw the icon onto this image.
		// Create a grayed version of this image.

		if(image == null)
		{
			// Create the image using supplied component
			// with the same width and height as the component.
			Image srcImage = c.createImage(c.getWidth(), c.getHeight());

			// Get the images graphics object and
			// set its background to that of the component.
			Graphics gfx = srcImage.getGraphics();
			// Filling with the component background gives the icon's transparent pixels that color
			// before graying.
			gfx.setColor(c.getBackground());

			// Fill the image, painting the icon over it.
			gfx.fillRect(0, 0, c.getWidth(), c.getHeight());
			icon.paintIcon(c, gfx, 0, 0);

			// Create the GrayImageFilter and filter the image.
			GrayImageFilter f = new GrayImageFilter(this);
			// Built once and cached, so later changes to the icon or the component size are not
			// shown. The buffer is the size of the component, not the icon, and is drawn whole at
			// x, y.
			image = c.createImage(new FilteredImageSource(srcImage.getSource(), f));
		}

		// Draw the grayed image on the component graphics object.
		g.drawImage(image, x, y, null);
	}

	/**
	 * Return the icon's width.
	 */
	public int getIconWidth()
	{
		return icon.getIconWidth();
	}

	/**
	 * Return the icon's height.
	 */
	public int getIconHeight()
	{
		return icon.getIconHeight();
	}
}
