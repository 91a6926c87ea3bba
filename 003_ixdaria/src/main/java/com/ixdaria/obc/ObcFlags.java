package com.ixdaria.obc;

/**
 * Client-wide switches read from system properties.
 */
public class ObcFlags
{
	/**
	 * Listings sort names without regard to case: on Windows by default, or as the property says.
	 */
	public static boolean sortIgnoreCase = Boolean.parseBoolean(System.getProperty("com.ixdaria.obc.sortIgnoreCase", Boolean.toString(Platform.isWindows)));
}
