package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;

/**
 * The account's Hyper-V quota for a backup: how many virtual machines it may back up (the
 * profile's MS_VM_QUOTA).
 */
public class VmQuotaCalculator
{
	private final AppConfig appConfig;

	public VmQuotaCalculator(AppConfig appConfig, BackupSet backupSet)
	{
		this.appConfig = appConfig;
	}

	public int getQuota()
	{
		return appConfig.getBackupSetList().getProfileSetting1();
	}
}
