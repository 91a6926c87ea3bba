package com.ixdaria.afc.util;

/** Path helpers for Windows application paths (databases, mailboxes). */
public class PathUtils
{
	public static String getParent(String path)
	{
		return FileUtil.getParent(path);
	}

	/** The path as it is shown: without trailing separators. */
	public static String toDisplayName(String path)
	{
		return PathUtil.getDisplayName(path);
	}
}
