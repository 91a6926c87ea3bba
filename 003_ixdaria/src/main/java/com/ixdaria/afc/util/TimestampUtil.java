package com.ixdaria.afc.util;

import java.io.File;
import java.util.Date;

/** Time stamps of spooled files, yyyy-MM-dd-HH-mm-ss. */
public class TimestampUtil
{
	public static String format(long time)
	{
		return DateUtil.format(new Date(time), "yyyy-MM-dd-HH-mm-ss");
	}

	/** Deletes what is in the folder; the folder itself too unless keepFolder. */
	public static boolean cleanDir(File folder, boolean keepFolder)
	{
		return new FileCleaner().deleteAll(folder, keepFolder);
	}
}
