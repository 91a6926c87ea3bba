package com.ixdaria.cloudbacko.core.action;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obx.core.action.BackupActionBase;
import com.ixdaria.obx.core.action.BaseBackupTask;
import com.ixdaria.obx.core.backup.file.BfsHandler;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;

/**
 * Backs up a MariaDB backup set (database dumps) to one destination. The source is read and sent by the backup engine
 * that the task hands the set to; the engine of this source type runs on its host. A dump of the whole source has no backup type.
 */
public class MariaDbBackupTask extends BaseBackupTask
{
	public MariaDbBackupTask(BackupSet backupSet, BfsHandler backupHandler, BackupSetEvent event, long executionTimeForScheduler, BackupActionBase owner, AbstractDestination backupDest)
	{
		super(backupSet, backupHandler, null, event, executionTimeForScheduler, owner, backupDest);
	}

	@Override
	protected String getSourceType()
	{
		return "MariaDB";
	}
}
