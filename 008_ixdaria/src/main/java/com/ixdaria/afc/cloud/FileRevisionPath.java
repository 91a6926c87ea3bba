package com.ixdaria.afc.cloud;

/** A revision of a backed-up file: its path and the backup job that wrote it. */
public class FileRevisionPath
{
	private final String path;
	private final long backupJob;

	public FileRevisionPath(String path, long backupJob)
	{
		this.path = path;
		this.backupJob = backupJob;
	}

	public String getPath()
	{
		return path;
	}

	public long getBackupJob()
	{
		return backupJob;
	}
}
