/*
 * Hands a size given as text, with its decimals, to SizeFormatter.
 */
package com.ixdaria.afc.util;

/** See SizeFormatter. */
public class FileSizeFormat
{
	public static String format(String size, int decimals)
	{
		return SizeFormatter.format(size, decimals);
	}
}
