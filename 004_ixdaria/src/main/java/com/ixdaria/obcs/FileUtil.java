package com.ixdaria.obcs;

import java.io.File;

public class FileUtil
{
	/**
	 * Creates the folder with its parents; with openPermission, readable and writable by all.
	 */
	public static boolean createDirectories(File dir, boolean openPermission)
	{
		boolean created = dir.mkdirs();
		if (openPermission)
		{
			dir.setReadable(true, false);
			dir.setWritable(true, false);
			dir.setExecutable(true, false);
		}
		return created || dir.isDirectory();
	}

	/**
	 * Example: getParentPath("jre32/bin/java.exe") gives "jre32/bin"; "" when there is no parent.
	 */
	public static String getParentPath(String path)
	{
		if (path == null)
		{
			return "";
		}
		String parent = new File(path).getParent();
		return parent == null ? "" : parent;
	}
}
