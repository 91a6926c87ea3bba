/*
 * Negative, zero or positive as a is below, equal to or above b.
 */
package com.ixdaria.afc.util;

/** Comparisons for comparators. */
public class CompareUtil
{
	public static int compare(long a, long b)
	{
		return Long.compare(a, b);
	}
}
