/*
 * Formats a byte count by passing it straight to SizeUtil.formatSize.
 */
package com.ixdaria.afc.util;

/** See SizeUtil. */
public class SizeFormatUtil
{
	public static String format(long size)
	{
		return SizeUtil.formatSize(size);
	}
}
