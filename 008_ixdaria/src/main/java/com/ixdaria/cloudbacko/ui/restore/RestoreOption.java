package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.afc.pve.PveOption;
import com.ixdaria.cloudbacko.RestoreLocation2;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;

/**
 * The choices of a restore wizard: the backup set, what is restored from it, and where to.
 */
public class RestoreOption
{
	public final BackupSet backupSet;

	private final RestoreSet restoreSet;

	private RestoreLocation2 restoreLocation;

	public RestoreOption(RestoreSet restoreSet, RestoreLocation2 restoreLocation)
	{
		this.restoreSet = restoreSet;
		this.backupSet = restoreSet.getBackupSet();
		this.restoreLocation = restoreLocation;
	}

	public BackupSet getBackupSet()
	{
		return backupSet;
	}

	public RestoreSet getRestoreSet()
	{
		return restoreSet;
	}

	public RestoreLocation2 getRestoreLocation()
	{
		return restoreLocation;
	}

	public void setRestoreLocation(RestoreLocation2 restoreLocation)
	{
		this.restoreLocation = restoreLocation;
	}

	/** Where a Proxmox VE virtual machine is run from the backup; null when none is. */
	private PveOption pveOption = null;

	public PveOption getPveOption()
	{
		return pveOption;
	}

	public void setPveOption(PveOption pveOption)
	{
		this.pveOption = pveOption;
	}
}
