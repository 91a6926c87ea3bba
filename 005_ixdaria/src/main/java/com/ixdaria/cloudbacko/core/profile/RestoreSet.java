package com.ixdaria.cloudbacko.core.profile;

import com.ixdaria.obx.core.restore.file.BackupSetInfo;

/**
 * What a restore works on: the backup set and what its backup recorded of it.
 */
public class RestoreSet
{
	private final BackupSet backupSet;

	private final BackupSetInfo backupSetInfo;

	public RestoreSet(BackupSet backupSet, BackupSetInfo backupSetInfo)
	{
		this.backupSet = backupSet;
		this.backupSetInfo = backupSetInfo;
	}

	public BackupSet getBackupSet()
	{
		return backupSet;
	}

	public String getType()
	{
		return backupSet.getType();
	}

	public BackupSetInfo getBackupSetInfo()
	{
		return backupSetInfo;
	}
}
