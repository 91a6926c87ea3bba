package com.ixdaria.cloudbacko;

import com.ixdaria.obx.core.backup.file.BackupManager;
import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * The backup manager of a backup set: the one opened for it (see AppContext).
 */
public class BackupManagerFactory
{
	public static BackupManager getBackupManager(BackupSet backupSet)
	{
		return AppContext.getBackupManager(backupSet);
	}
}
