/*
 * Holds the application-wide default font, Dialog plain 12 until replaced. A non-null replacement
 * is also pushed into the UIManager defaults for buttons, labels, option panes and tooltips.
 */
package com.ixdaria.obc.ui;

import java.awt.Font;

import javax.swing.UIManager;

public class DefaultFonts
{

	protected static Font defaultFont = new Font("Dialog", Font.PLAIN, 12);

	public static Font getDefaultFont()
	{
		return defaultFont;
	}

	public static void setDefaultFont(Font font)
	{
		if (font == null)
		{
			return;
		}
		defaultFont = font;
		UIManager.put("Button.font", font);
		UIManager.put("Label.font", font);
		UIManager.put("OptionPane.font", font);
		UIManager.put("ToolTip.font", font);
	}

}
