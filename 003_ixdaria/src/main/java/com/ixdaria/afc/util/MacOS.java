/*
 * Keeps FilterFlags.IS_MAC as isMac, read once when the class initializes.
 */
package com.ixdaria.afc.util;

import com.ixdaria.obc.FilterFlags;

/** Running on macOS. */
public class MacOS
{
	public static final boolean isMac = FilterFlags.IS_MAC;
}
