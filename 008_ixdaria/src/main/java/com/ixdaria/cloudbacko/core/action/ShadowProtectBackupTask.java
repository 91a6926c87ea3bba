package com.ixdaria.cloudbacko.core.action;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obx.core.action.BackupActionBase;
import com.ixdaria.obx.core.action.BaseBackupTask;
import com.ixdaria.obx.core.backup.file.BfsHandler;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;

/**
 * Backs up a ShadowProtect bare-metal backup set to one destination. The source is read and sent by the backup engine
 * that the task hands the set to; the engine of this source type runs on its host.
 */
public class ShadowProtectBackupTask extends BaseBackupTask
{
	public ShadowProtectBackupTask(BackupSet backupSet, BfsHandler backupHandler, String backupType, BackupSetEvent event, long executionTimeForScheduler, BackupActionBase owner, AbstractDestination backupDest)
	{
		super(backupSet, backupHandler, backupType, event, executionTimeForScheduler, owner, backupDest);
	}

	@Override
	protected String getSourceType()
	{
		return "ShadowProtect Bare Metal";
	}
}
