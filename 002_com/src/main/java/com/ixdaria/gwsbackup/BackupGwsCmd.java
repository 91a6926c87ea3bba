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

	/** Each sub-command backs up the sources of one user. */
	static final String scopeMode = AbstractBreakDownableMainCmd.SCOPE_USER;

	/** The Google Workspace source of the whole job. */
	protected com.ixdaria.obx.core.backup.googleworkspace.GwsBackupMgr backupMgr;

	/** The kind of job, as its logs and job records name it. */
	protected abstract String getCmdType();

	protected abstract BackupGwsSubCmd newSubCmd(BackupSet subBackupSet, BackupSetEvent subBsEvent, String userKey, com.ixdaria.obx.core.backup.googleworkspace.GwsBackupMgr subBackupMgr) throws Exception;

	/** Whether links of this type to items of other users are followed; none by default. */
	protected boolean isShortcutTypeSupported(BackupSet.GwsShortcutSettings.ShortcutType type)
	{
		return false;
	}

	protected void initBackupMgr()
	{
		backupMgr = new com.ixdaria.obx.core.backup.googleworkspace.GwsMainBackupMgr(backupSet);
	}

	/** Prepares the temporary folder of the job's workers. */
	protected void initWorker()
	{
		new java.io.File(new java.io.File(backupSet.getWorkingDir(), backupSet.getID()), "tmp").mkdirs();
	}

	/**
	 * Runs the job: one pending sub-command per user key ({@code <service>/<user>}) of the
	 * selected sources, run by the sub-command controller until none is left.
	 */
	public void execute() throws Exception
	{
		initBackupMgr();
		initWorker();
		java.util.Map<String, java.util.ArrayList<com.ixdaria.obx.cxp.cloud.SelectedSource>> byUser = new java.util.LinkedHashMap<>();
		for (com.ixdaria.obx.cxp.cloud.SelectedSource s : backupSet.getSelectedSourceKeyList())
		{
			String[] lvl = com.ixdaria.afc.cloud.google.workspace.GwsKeyUtil.splitPath(s.getKey());
			String userKey = lvl.length > 1 ? lvl[0] + "/" + lvl[1] : s.getKey();
			byUser.computeIfAbsent(userKey, k -> new java.util.ArrayList<>()).add(s);
		}
		for (java.util.Map.Entry<String, java.util.ArrayList<com.ixdaria.obx.cxp.cloud.SelectedSource>> e : byUser.entrySet())
		{
			subCmdController.enqueue(new PendingSubThreadSlot(this, e.getKey(), e.getValue()));
		}
		runSubCmds();
	}
}
