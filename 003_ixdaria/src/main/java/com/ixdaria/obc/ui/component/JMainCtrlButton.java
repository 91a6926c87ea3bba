/*
 * Draws a button with a preferred size of 194 by 70, whose background is the image repeated across
 * it, with a bold 16 point caption and icon centered on top.
 */
package com.ixdaria.obc.ui.component;

import com.ixdaria.afc.ui.JHoverButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * One of the large Backup / Restore buttons of the main frame: a caption with its icon over a
 * tiled background image.
 */
public class JMainCtrlButton extends JHoverButton
{
	protected Image bgImage;

	public JMainCtrlButton(Image bgImage)
	{
		super("", null);
		this.bgImage = bgImage;
		setFont(getFont().deriveFont(Font.BOLD, 16f));
		setHorizontalAlignment(SwingConstants.CENTER);
		setIconTextGap(8);
		setPreferredSize(new Dimension(194, 70));
	}

	public void setCaption(String caption)
	{
		setText(caption);
	}

	public void setCaptionIcon(Icon icon)
	{
		setIcon(icon);
	}

	public void setCaptionColor(Color c)
	{
		setTextColor(c);
	}

	protected void paintComponent(Graphics g)
	{
		if (bgImage != null)
		{
			int w = bgImage.getWidth(this);
			int h = bgImage.getHeight(this);
			// An image's size is -1 until it is known, and a step of zero or less would never end
			// the loops, so nothing is tiled then; a 50 wide image on a 194 wide button is drawn
			// at x 0, 50, 100 and 150.
			if (w > 0 && h > 0)
			{
				for (int i = 0; i < getWidth(); i += w)
					for (int j = 0; j < getHeight(); j += h)
						g.drawImage(bgImage, i, j, this);
			}
		}
		// Painted after the tiles so the text and icon stay on top.
		super.paintComponent(g);
	}
}
