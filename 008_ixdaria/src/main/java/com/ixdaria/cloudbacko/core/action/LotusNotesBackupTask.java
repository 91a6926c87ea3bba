package com.ixdaria.cloudbacko.core.action;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obx.core.action.BackupActionBase;
import com.ixdaria.obx.core.action.BaseBackupTask;
import com.ixdaria.obx.core.backup.file.BfsHandler;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;

/**
 * Backs up a Lotus Notes backup set to one destination. The source is read and sent by the backup engine
 * that the task hands the set to; the engine of this source type runs on its host. A dump of the whole source has no backup type.
 */
public class LotusNotesBackupTask extends BaseBackupTask
{
	protected final Object settings;

	public LotusNotesBackupTask(Object settings, BackupSet backupSet, BfsHandler backupHandler, BackupSetEvent event, long executionTimeForScheduler, BackupActionBase owner, AbstractDestination backupDest)
	{
		super(backupSet, backupHandler, null, event, executionTimeForScheduler, owner, backupDest);
		this.settings = settings;
	}

	@Override
	protected String getSourceType()
	{
		return "Lotus Notes";
	}
}
