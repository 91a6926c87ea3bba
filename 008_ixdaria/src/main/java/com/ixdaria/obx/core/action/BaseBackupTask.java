package com.ixdaria.obx.core.action;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.ActionTask;
import com.ixdaria.obx.core.backup.file.BfsHandler;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.rpt.AbstractReport;

/**
 * A task that backs up one set's source to one destination through the backup engine
 * ({@link BfsHandler}); {@link #finish} records how it ended.
 */
public abstract class BaseBackupTask extends ActionTask
{
	protected final BackupSet backupSet;
	protected final BfsHandler backupHandler;
	protected final String backupType;
	protected final BackupSetEvent event;
	protected final long executionTimeForScheduler;
	protected final BackupActionBase owner;
	protected final AbstractDestination backupDest;

	protected BaseBackupTask(BackupSet backupSet, BfsHandler backupHandler, String backupType, BackupSetEvent event, long executionTimeForScheduler, BackupActionBase owner, AbstractDestination backupDest)
	{
		this.backupSet = backupSet;
		this.backupHandler = backupHandler;
		this.backupType = backupType;
		this.event = event;
		this.executionTimeForScheduler = executionTimeForScheduler;
		this.owner = owner;
		this.backupDest = backupDest;
	}

	/**
	 * The source type this task backs up, as the engine knows it.
	 */
	protected abstract String getSourceType();

	@Override
	public void run() throws Exception
	{
		backupHandler.backup(backupSet, backupDest, getSourceType(), backupType, event);
	}

	public void finish(AbstractReport.Status status, String msg)
	{
		setResult(status, msg);
	}
}
