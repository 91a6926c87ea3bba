package com.ixdaria.afc.util;

import java.util.Date;

/** Paths of the copies a backup spools, made unique by the backup's time. */
public class PathHelper
{
	/** The path with the time added: "a/db.nsf" at 2024-01-31 13:45:10 gives "a/db.nsf.2024-01-31-13-45-10". */
	public String getTimedPath(String path, long time)
	{
		return path + "." + DateUtil.format(new Date(time), "yyyy-MM-dd-HH-mm-ss");
	}
}
