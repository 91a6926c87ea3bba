/*
 * Places a window at the center of the default screen, shifted by optional pixel adjustments given
 * y first, then x.
 */
package com.ixdaria.afc.ui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

public class WindowUtils
{
	public static void centerWindow(Window window, int yAdjustment, int xAdjustment)
	{
		Dimension size = window.getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		int x = 0;
		// Example: screen width 1920 and window width 800 give x = 560 plus xAdjustment. A window
		// as wide as the screen or wider goes to x = 0, and its adjustment is ignored.
		if (screenSize.width > size.width)
		{
			x = screenSize.width - size.width;
			x = (x / 2) + xAdjustment;
		}
		
		int y = 0;
		if (screenSize.height > size.height)
		{
			y = screenSize.height - size.height;
			y = (y / 2) + yAdjustment;
		}
		
		window.setLocation(x, y);
	}
	
	public static void centerWindow(Window window)
	{
		centerWindow(window, 0, 0);
	}
}
