package com.ixdaria.cloudbacko.core.action;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.ActionTask;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obx.core.action.BackupActionBase;
import com.ixdaria.obx.core.backup.file.BfsHandler;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.rpt.AbstractReport;

/**
 * Backs up a MySQL backup set (database dumps) to one destination. The source is read and sent by the backup engine
 * that the task hands the set to; the engine of this source type runs on its host. A dump of the whole source has no backup type.
 */
public class MySqlBackupTask extends ActionTask
{
	protected final BackupSet backupSet;
	protected final BfsHandler backupHandler;
	protected final String backupType;
	protected final BackupSetEvent event;
	protected final long executionTimeForScheduler;
	protected final BackupActionBase owner;
	protected final AbstractDestination backupDest;

	public MySqlBackupTask(BackupSet backupSet, BfsHandler backupHandler, BackupSetEvent event, long executionTimeForScheduler, BackupActionBase owner, AbstractDestination backupDest)
	{
		this.backupSet = backupSet;
		this.backupHandler = backupHandler;
		this.backupType = null;
		this.event = event;
		this.executionTimeForScheduler = executionTimeForScheduler;
		this.owner = owner;
		this.backupDest = backupDest;
	}

	@Override
	public void run() throws Exception
	{
		backupHandler.backup(backupSet, backupDest, "MySQL", backupType, event);
	}

	public void finish(AbstractReport.Status status, String msg)
	{
		setResult(status, msg);
	}
}
