/*
 * Passes to NumberUtil; log2(5, true) gives 3, log2(5, false) gives 2.
 */
package com.ixdaria.afc.util;

/** See NumberUtil. */
public class MathUtil
{
	public static int log2(int n, boolean roundUp)
	{
		return NumberUtil.log2(n, roundUp);
	}
}
