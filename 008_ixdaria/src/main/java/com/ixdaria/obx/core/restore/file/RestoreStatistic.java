package com.ixdaria.obx.core.restore.file;

import java.io.Serializable;

/**
 * The restore statistic of one file, kept with the file's row in the restore's file table while
 * the file is restored (the rows store it as a serialized value).
 */
public class RestoreStatistic implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long restoredSize = 0;
	public long totalSize = 0;
	public boolean finished = false;
	/** Why the file failed; null while it has not. */
	public String error = null;

	/** Takes over the values of another statistic, so a resumed file goes on from there. */
	public synchronized void copyFrom(RestoreStatistic other)
	{
		restoredSize = other.restoredSize;
		totalSize = other.totalSize;
		finished = other.finished;
		error = other.error;
	}
}
