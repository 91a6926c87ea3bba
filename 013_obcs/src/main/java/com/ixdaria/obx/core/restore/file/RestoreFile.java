package com.ixdaria.obx.core.restore.file;

import java.io.File;

/**
 * A file being restored: its entry in the backup and the downloaded data it is restored from.
 */
public class RestoreFile extends RestoreEntry
{
	private final File dataFile;

	public RestoreFile(String path, long size, long lastModified, File dataFile)
	{
		super(path, size, lastModified);
		this.dataFile = dataFile;
	}

	public File getDataFile()
	{
		return dataFile;
	}
}
