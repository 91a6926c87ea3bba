package com.ixdaria.afc.util;

import java.util.Locale;

/**
 * Sizes in bytes for people to read.
 */
public class SizeUtil
{
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

	/**
	 * e.g. 1536 gives "1.5KB", 100 gives "100B".
	 */
	public static String formatSize(long size)
	{
		if (size < 1024)
		{
			return size + UNITS[0];
		}
		double d = size;
		int u = 0;
		while (d >= 1024 && u < UNITS.length - 1)
		{
			d /= 1024;
			u++;
		}
		return String.format(Locale.ROOT, "%.1f", d) + UNITS[u];
	}

	public static String toReadableSize(long size)
	{
		return formatSize(size);
	}
}
