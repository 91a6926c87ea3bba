package com.ixdaria.obx.core.profile;

/**
 * A backed-up file as a restore selection names it: the backup job that holds it, its backup
 * set, the backup source (its type code) and its path.
 */
public class FileEntry
{
	private final String backupJob;
	private final String backupSet;
	private final byte backupSource;
	private final String filePath;

	public FileEntry(String backupJob, String backupSet, byte backupSource, String filePath)
	{
		this.backupJob = backupJob;
		this.backupSet = backupSet;
		this.backupSource = backupSource;
		this.filePath = filePath;
	}

	public String getBackupJob()
	{
		return backupJob;
	}

	public String getBackupSet()
	{
		return backupSet;
	}

	public byte getBackupSource()
	{
		return backupSource;
	}

	public String getFilePath()
	{
		return filePath;
	}
}
