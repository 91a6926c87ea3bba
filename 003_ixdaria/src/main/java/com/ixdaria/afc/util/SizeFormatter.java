package com.ixdaria.afc.util;

import java.util.Locale;

/** Byte counts as text: "999 bytes", "1.5 KB", "2 MB" ... */
public class SizeFormatter
{
	private static final String[] UNITS = { "bytes", "KB", "MB", "GB", "TB", "PB" };

	public static String format(long size)
	{
		return format(size, 1);
	}

	/** With the given number of decimals (none below a KB). */
	public static String format(long size, int decimals)
	{
		if (size < 1024)
			return size + " " + UNITS[0];
		double d = size;
		int u = 0;
		while (d >= 1024 && u < UNITS.length - 1)
		{
			d /= 1024;
			u++;
		}
		return String.format(Locale.ROOT, "%." + Math.max(0, decimals) + "f", d) + " " + UNITS[u];
	}

	/** A size given as text; text that is not a number is returned as it is. */
	public static String format(String size, int decimals)
	{
		try
		{
			return format(Long.parseLong(size.trim()), decimals);
		}
		catch (RuntimeException e)
		{
			return size;
		}
	}
}
