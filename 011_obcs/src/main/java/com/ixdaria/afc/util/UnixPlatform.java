package com.ixdaria.afc.util;

import com.ixdaria.obc.FilterFlags;

/** A Unix other than Linux and macOS (BSD, Solaris ...). */
public class UnixPlatform extends Platform
{
	public static final boolean IS_SUPPORTED = !FilterFlags.IS_WINDOWS && !FilterFlags.IS_MAC && !FilterFlags.IS_LINUX;

	/** The major number of the OS release, e.g. "13" for "13.2-RELEASE"; "0" when there is none. */
	public String getVersion()
	{
		String v = System.getProperty("os.version", "");
		int i = 0;
		while (i < v.length() && Character.isDigit(v.charAt(i)))
			i++;
		return i == 0 ? "0" : v.substring(0, i);
	}
}
