package com.ixdaria.obcs;

/**
 * The job a backup command runs: the backup set and the job type ("Manual" unless named).
 */
public class BackupConfig extends com.ixdaria.cloudbacko.BackupConfig
{
	public BackupConfig(String backupSetID, String backupType)
	{
		super(backupSetID, backupType);
	}
}
