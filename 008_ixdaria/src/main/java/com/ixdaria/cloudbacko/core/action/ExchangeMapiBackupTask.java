package com.ixdaria.cloudbacko.core.action;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.MapiProfile;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obx.core.action.BackupActionBase;
import com.ixdaria.obx.core.action.BaseBackupTask;
import com.ixdaria.obx.core.backup.file.BfsHandler;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;

/**
 * Backs up a Exchange mailbox backup set read through MAPI with the given profile to one destination. The source is read and sent by the backup engine
 * that the task hands the set to; the engine of this source type runs on its host.
 */
public class ExchangeMapiBackupTask extends BaseBackupTask
{
	protected final MapiProfile mapiProfile;

	public ExchangeMapiBackupTask(BackupSet backupSet, BfsHandler backupHandler, String backupType, BackupSetEvent event, long executionTimeForScheduler, BackupActionBase owner, AbstractDestination backupDest, MapiProfile mapiProfile)
	{
		super(backupSet, backupHandler, backupType, event, executionTimeForScheduler, owner, backupDest);
		this.mapiProfile = mapiProfile;
	}

	@Override
	protected String getSourceType()
	{
		return "Microsoft Exchange Mail (MAPI)";
	}
}
