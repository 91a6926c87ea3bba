package com.ixdaria.ani.util;

public class VersionUtil
{
	/**
	 * Whether the dotted version is the given one or later, compared number by number (a missing
	 * number counts as 0). An empty or unreadable version is not.
	 * Example: isAtLeast("7.7.1.10", "7.7.1.6") is true.
	 */
	/**
	 * True when the version is the given one or one of its releases: "4.1.0" matches "4".
	 */
	public static boolean matchesVersion(String version, String prefix)
	{
		if (version == null || prefix == null) return false;
		return version.equals(prefix) || version.startsWith(prefix + ".");
	}

	public static boolean isAtLeast(String version, String minimum)
	{
		if (version == null || "".equals(version.trim()))
			return false;
		String[] a = version.trim().split("\\.");
		String[] b = minimum.trim().split("\\.");
		try
		{
			for (int i = 0; i < Math.max(a.length, b.length); i++)
			{
				int x = i < a.length ? Integer.parseInt(a[i]) : 0;
				int y = i < b.length ? Integer.parseInt(b[i]) : 0;
				if (x != y)
					return x > y;
			}
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
}
