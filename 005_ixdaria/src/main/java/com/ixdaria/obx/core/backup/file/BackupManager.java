package com.ixdaria.obx.core.backup.file;

import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.util.ArrayList;

/**
 * Reaches the source of a backup set (files, a database server...) for backup and for the
 * backup-source explorers.
 */
public abstract class BackupManager
{
	protected final BackupSet backupSet;

	protected BackupManager(BackupSet backupSet)
	{
		this.backupSet = backupSet;
	}

	public BackupSet getBackupSet()
	{
		return backupSet;
	}

	/**
	 * The items of the source that can be backed up, by name (such as a server's databases).
	 */
	public abstract ArrayList<String> getBackupSetItem() throws Exception;
}
