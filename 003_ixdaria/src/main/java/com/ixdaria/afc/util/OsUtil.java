/*
 * Keeps FilterFlags.IS_MAC as IS_MAC, read once when the class initializes.
 */
package com.ixdaria.afc.util;

import com.ixdaria.obc.FilterFlags;

/** Running on macOS. */
public class OsUtil
{
	public static final boolean IS_MAC = FilterFlags.IS_MAC;
}
