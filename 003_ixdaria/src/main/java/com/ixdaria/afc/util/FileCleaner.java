package com.ixdaria.afc.util;

import java.io.File;

/** Removes the spooled files of a backup once they are uploaded or out of date. */
public class FileCleaner
{
	/** Deletes what in the folder is older than the time (below it too when recursive). */
	public void cleanupOldFiles(File folder, long time, boolean recursive)
	{
		FileUtil.purge(folder, time, recursive);
	}

	public void deleteFiles(File folder, boolean recursive, long olderThan)
	{
		FileUtil.purge(folder, olderThan, recursive);
	}

	/** Deletes what is in the folder; the folder itself too unless keepFolder. */
	public boolean deleteAll(File folder, boolean keepFolder)
	{
		if (!keepFolder)
			return FileUtil.deleteAll(folder);
		File[] children = folder == null ? null : folder.listFiles();
		boolean ok = true;
		for (int i = 0; children != null && i < children.length; i++)
			ok &= FileUtil.deleteAll(children[i]);
		return ok;
	}
}
