package com.ixdaria.afc.util;

import java.awt.Color;

/**
 * Turns a hexadecimal "RRGGBB" string (an optional leading '#' is allowed) into a colour.
 */
public class ColorUtil
{
	/**
	 * Null or unreadable text gives null.
	 */
	public static Color parseColor(String hex)
	{
		if (hex == null)
			return null;
		String s = hex.trim();
		if (s.startsWith("#"))
			s = s.substring(1);
		try
		{
			return new Color(Integer.parseInt(s, 16));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public static Color toColor(String hex)
	{
		return parseColor(hex);
	}

	public static Color fromHex(String hex)
	{
		return parseColor(hex);
	}

	public static Color getColor(String hex)
	{
		return parseColor(hex);
	}

	public static Color parseHex(String hex)
	{
		return parseColor(hex);
	}
}
