package com.ixdaria.obx.core.profile;

import com.ixdaria.cloudbacko.core.profile.BackupSet;

/**
 * How an explorer lists a backup set's tree: by the named profile (e.g. the site profile), for a
 * restore or for a backup.
 */
public class ExplorerProfile
{
	private final boolean restore;
	private final String name;
	private final BackupSet backupSet;

	public ExplorerProfile(boolean restore, String name, BackupSet backupSet)
	{
		this.restore = restore;
		this.name = name;
		this.backupSet = backupSet;
	}

	public boolean isRestore()
	{
		return restore;
	}

	public String getName()
	{
		return name;
	}

	public BackupSet getBackupSet()
	{
		return backupSet;
	}
}
