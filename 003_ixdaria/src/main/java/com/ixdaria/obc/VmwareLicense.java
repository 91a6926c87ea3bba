package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

/**
 * The client licence a VMware upload job needs from its precheck to its end: the job stops at
 * acquire unless the account's profile from the backup server grants the licence.
 */
public class VmwareLicense
{
	private VmwareLicense()
	{
	}

	public static void acquire(AppConfig context) throws BackupJobException
	{
		if (!context.getBackupSetList().isLicensed())
			throw new BackupJobException();
	}

	public static void release()
	{
	}
}
