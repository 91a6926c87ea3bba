package com.ixdaria.obc;

import java.util.Date;

/**
 * Helpers over the files listed from a backup for the restore screens.
 */
public class RestoreFileUtil
{
	/**
	 * The last-modified time of the backed-up file, or null when the backup holds none.
	 */
	public static Date getLastModified(RestoreFile file)
	{
		long time = file.getLongLastModified();
		return (time > 0) ? new Date(time) : null;
	}
}
