package com.ixdaria.gwsbackup;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.TaskRunner;
import com.ixdaria.obx.core.action.backup.file.AbstractBackupSubCmd;
import com.ixdaria.obx.core.action.backup.file.AbstractBreakDownableMainCmd;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.util.HashSet;
import java.util.Set;

/**
 * The Google Workspace backup command: its set is broken down into per-user sub-commands, run by
 * category (Others, Drive, Gmail, Chat) under a GwsSubCmdController. A user has one sub-command
 * at a time.
 */
public abstract class BackupGwsCmd extends AbstractBreakDownableMainCmd<AbstractBackupSubCmd, GwsSubCmdController>
{
	private final Set<String> activeUsers = new HashSet<>();

	public BackupGwsCmd(com.ixdaria.obx.core.ConfigManager cfgMgr, BackupSet backupSet, String backupSetEventOwnerID, String backupSetEventContextID, BackupSetEvent bsEvent,
		String softwareUserID, LicenseSettings licSet, AbstractDestination dest) throws Exception
	{
		super(cfgMgr, backupSet, backupSetEventOwnerID, backupSetEventContextID, bsEvent, softwareUserID, licSet, dest);
		subCmdController = new GwsSubCmdController(this);
		executor = new TaskRunner("BackupGwsCmd", subCmdController.getMaxConcurrentTotal());
	}

	/** Claims the user for a new sub-command; false while one of its sub-commands runs. */
	protected synchronized boolean acquireUser(String userKey)
	{
		return activeUsers.add(userKey);
	}

	protected synchronized void releaseUser(String userKey)
	{
		activeUsers.remove(userKey);
	}

	@Override
	protected void onSubCmdFinished(AbstractBackupSubCmd cmd)
	{
		releaseUser(cmd.getItemKey());
		super.onSubCmdFinished(cmd);
	}

	/**
	 * Runs the queued sub-commands until none is left (or the command is aborted), then returns
	 * when they have all ended.
	 */
	protected void runSubCmds() throws InterruptedException
	{
		stopWhenIdle = true;
		Thread runner = new Thread(new BackupCmdRunner(this), "BackupCmdRunner");
		runner.start();
		runner.join();
	}
}
