package com.ixdaria.obx.core.backup.file;

import java.io.File;

/**
 * The folder where a backup keeps its temporary files (per set and destination).
 */
public class FileCache
{
	private final File dir;

	public FileCache(File dir)
	{
		this.dir = dir;
	}

	public File getDir()
	{
		return dir;
	}

	public File getDir(String backupSetId, String destinationId)
	{
		File d = new File(new File(dir, backupSetId), destinationId);
		d.mkdirs();
		return d;
	}
}
