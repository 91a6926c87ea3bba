package com.ixdaria.obx.core.backup.file;

import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * Reaches one side of a backup job (the source items, or their store at the destination) for
 * the backup set it was made for.
 */
public abstract class BackupMgr
{
	protected final BackupSet backupSet;

	protected BackupMgr(BackupSet backupSet)
	{
		this.backupSet = backupSet;
	}

	public BackupSet getBackupSet()
	{
		return backupSet;
	}
}
