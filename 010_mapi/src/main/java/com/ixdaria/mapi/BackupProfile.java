package com.ixdaria.mapi;

/**
 * What the user's profile allows a backup.
 */
public class BackupProfile
{
	private final boolean concurrentBackupAllowed;

	public BackupProfile(boolean concurrentBackupAllowed)
	{
		this.concurrentBackupAllowed = concurrentBackupAllowed;
	}

	/** Whether a set may back up to its destinations at the same time. */
	public boolean isConcurrentBackupAllowed()
	{
		return concurrentBackupAllowed;
	}
}
