package com.ixdaria.obx.core.restore.file;

import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * What a restore reads from: a backup set and the path (inside the backup data) to start at.
 */
public class RestoreSource
{
	private final BackupSet backupSet;

	private final String path;

	public RestoreSource(BackupSet backupSet, String path)
	{
		this.backupSet = backupSet;
		this.path = path == null ? "" : path;
	}

	public BackupSet getBackupSet()
	{
		return backupSet;
	}

	public String getPath()
	{
		return path;
	}
}
