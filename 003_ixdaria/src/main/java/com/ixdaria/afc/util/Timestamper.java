package com.ixdaria.afc.util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamps appended to the names of spooled backup files, and the folders they go into.
 */
public class Timestamper
{
	/** The time as yyyy-MM-dd-HH-mm-ss, e.g. 2024-01-31-23-05-00. */
	public String getStamp(long millis)
	{
		return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(millis));
	}

	/** Creates the folder (with its parents when asked); fails when it cannot be had. */
	public void createDirectory(File dir, boolean parents) throws IOException
	{
		if (dir.isDirectory())
			return;
		if (!(parents ? dir.mkdirs() : dir.mkdir()) && !dir.isDirectory())
			throw new IOException("Cannot create folder " + dir.getAbsolutePath());
	}
}
