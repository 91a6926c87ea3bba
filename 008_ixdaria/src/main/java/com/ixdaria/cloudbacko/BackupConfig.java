package com.ixdaria.cloudbacko;

/**
 * The backup job that the web UI asks for: the backup set and the job type.
 */
public class BackupConfig
{
	private final String backupSetID;
	private final String backupType;

	public BackupConfig(String backupSetID, String backupType)
	{
		this.backupSetID = backupSetID;
		this.backupType = backupType == null || backupType.isEmpty() ? "Manual" : backupType;
	}

	public String getBackupSetID()
	{
		return backupSetID;
	}

	public String getBackupType()
	{
		return backupType;
	}
}
