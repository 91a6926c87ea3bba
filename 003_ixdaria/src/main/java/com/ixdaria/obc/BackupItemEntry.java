/*
 * Pairs a BackupFile with an integer position; BackupItemComparator orders these entries by their
 * file alone.
 */
package com.ixdaria.obc;

public class BackupItemEntry
{
	private int index = 0;
	private BackupFile backupItem = null;
	
	public BackupItemEntry(int index, BackupFile backupItem)
	{
		this.index = index;
		this.backupItem = backupItem;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public BackupFile getBackupItem()
	{
		return backupItem;
	}
}
