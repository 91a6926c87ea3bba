package com.ixdaria.afc.ui;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
 * Change image pixel values. Used by the GrayedIcon class to gray out the
 * image. The red, green and blue values of a pixel are replaced by the average
 * of those numbers. Pixels with the value 0xffd4d0c8 are kept, or turned white
 * when the icon's background color is white.
 */

class GrayImageFilter extends RGBImageFilter
{

	private final GrayedIcon grayedIcon;

	public GrayImageFilter(GrayedIcon grayedIcon)
	{
		this.grayedIcon = grayedIcon;
	}

	// Filter a pixel.
	public int filterRGB(int x, int y, int rgb)
	{
		// bgColor is compared by reference, so only the Color.white constant turns these pixels
		// white.
		if(rgb == 0xffd4d0c8) // background color, not grayed
		{
			if(grayedIcon.bgColor == Color.white)
				return 0xffffffff;

			return 0xffd4d0c8;
		}
		else
		{
			int red = (rgb & 0x00ff0000) >> 16;
			int green = (rgb & 0x0000ff00) >> 8;
			int blue = (rgb & 0x000000ff);

			// Alpha is kept. For example, 0xff3060c0 averages (48+96+192)/3 = 112 and becomes
			// 0xff707070.
			int avg = (red + green + blue) / 3;
			avg = Math.min(255, avg);

			rgb = rgb & 0xff000000 | (avg << 16) | (avg << 8) | avg;
		}

		return rgb;
	}
}
