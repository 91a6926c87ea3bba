package com.ixdaria.afc.util;

/** Number helpers. */
public class NumberUtil
{
	/** The base-2 logarithm of n, rounded down, or up when roundUp (log2(5) is 2, or 3 rounded up). */
	public static int log2(int n, boolean roundUp)
	{
		if (n <= 1)
			return 0;
		int floor = 31 - Integer.numberOfLeadingZeros(n);
		return roundUp && (n & (n - 1)) != 0 ? floor + 1 : floor;
	}

	/** The number in the text, or the default when there is none. */
	public static int parseInt(String text, int defaultValue)
	{
		if (text == null)
			return defaultValue;
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
