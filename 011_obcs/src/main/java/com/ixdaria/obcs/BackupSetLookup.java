/*
 * Abstract base that holds a home and a name-to-BackupSet map for subclasses, which implement the
 * lookup of a backup set by name.
 */
package com.ixdaria.obcs;

import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.core.ProjectInfo;

import java.util.HashMap;

public abstract class BackupSetLookup
{
	protected HashMap<String, BackupSet> backupSets = new HashMap<String, BackupSet>();

	protected ProjectInfo home;

	public BackupSetLookup(ProjectInfo home)
	{
		this.home = home;
	}

	public abstract BackupSet getBackupSet(String backupSetName);
}
