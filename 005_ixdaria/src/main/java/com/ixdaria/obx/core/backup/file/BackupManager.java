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

	private com.ixdaria.afc.db.tmp.TmpDbManager tempDbManager = null;

	/** The index of the files backed up from the set: one line per file and job. */
	public java.io.File getFileIndex()
	{
		return new java.io.File(new java.io.File(backupSet.getWorkingDir(), backupSet.getID()), "index.txt");
	}

	/** Whether a backup of the set is already on record (so a later one may be incremental). */
	public boolean hasFullBackup()
	{
		return getFileIndex().length() > 0;
	}

	public void setTempDbManager(com.ixdaria.afc.db.tmp.TmpDbManager tempDbManager)
	{
		this.tempDbManager = tempDbManager;
	}

	/** The run's temp database, opened again on its file if it was closed. */
	public com.ixdaria.afc.db.tmp.TmpDbManager loadTempDbManager() throws java.sql.SQLException
	{
		if (tempDbManager != null && tempDbManager.getConnection() == null)
		{
			tempDbManager = com.ixdaria.afc.db.tmp.TmpDbManager.open(tempDbManager.getFile());
		}
		return tempDbManager;
	}
}
