package com.ixdaria.afc.util;

import java.util.Arrays;

public class MacInfoUtil
{
	/**
	 * Whether the Mac resource information a file has now equals the one recorded in its backup,
	 * so a restore need not write it again.
	 */
	public static boolean isInfoEqual(byte[] current, byte[] recorded, boolean printResult, boolean withPermission)
	{
		boolean same = Arrays.equals(current, recorded);
		if (printResult)
			System.out.println("[MacInfoUtil.isInfoEqual] " + (same ? "same" : "different"));
		return same;
	}
}
