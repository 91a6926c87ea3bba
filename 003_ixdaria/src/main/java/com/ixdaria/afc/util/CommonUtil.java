package com.ixdaria.afc.util;

import java.io.File;

/** Small helpers of the restore settings. */
public class CommonUtil
{
	public static boolean exists(File f)
	{
		return f != null && f.exists();
	}

	public static boolean mkdirs(File f)
	{
		return FileUtil.makeDirs(f);
	}

	/** A text for display: null shows as "". */
	public static String toDisplayString(String s)
	{
		return s == null ? "" : s;
	}
}
