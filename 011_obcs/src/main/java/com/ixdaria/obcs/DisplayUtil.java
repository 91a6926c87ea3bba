package com.ixdaria.obcs;

/**
 * Values as the logs show them.
 */
public class DisplayUtil
{
	public static String toYesNo(boolean b)
	{
		return b ? "Yes" : "No";
	}
}
