package com.ixdaria.afc.util;

/** The file name part of a path of any platform. */
public class PathNameUtil
{
	public static String getFileName(String path)
	{
		return FileUtil.getName(path);
	}
}
