package com.ixdaria.obx.core.restore.file;

import com.ixdaria.obx.core.backup.file.RemoteBDB;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.File;

/**
 * What a file restore reads: the backup set, its block databases, the backup job (version) to
 * restore, and the folder for temporary files.
 */
public class RestoreJob
{
	private final BackupSet backupSet;
	private final RemoteBDB remoteBDB;
	private final String backupJob;
	private final File tempWorkingDir;

	public RestoreJob(BackupSet backupSet, RemoteBDB remoteBDB, String backupJob, File tempWorkingDir)
	{
		this.backupSet = backupSet;
		this.remoteBDB = remoteBDB;
		this.backupJob = backupJob;
		this.tempWorkingDir = tempWorkingDir;
	}

	public BackupSet getBackupSet()
	{
		return backupSet;
	}

	public RemoteBDB getCloudRemoteBDB()
	{
		return remoteBDB;
	}

	public String getBackupJob()
	{
		return backupJob;
	}

	public File getTempWorkingDir()
	{
		return tempWorkingDir;
	}
}
