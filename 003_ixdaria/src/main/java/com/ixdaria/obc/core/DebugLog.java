package com.ixdaria.obc.core;

import com.ixdaria.afc.util.DebugUtil;

/**
 * Debug lines of the client, printed when -Dcom.ixdaria.obc.core.DebugLog.debug=true.
 */
public class DebugLog
{
	public static final boolean enabled = Boolean.getBoolean("com.ixdaria.obc.core.DebugLog.debug");

	/** Prints "[time] label: value". */
	public static void print(String label, String value)
	{
		if (enabled)
			System.out.println("[" + DebugUtil.getTimestamp() + "] " + label + ": " + value);
	}
}
