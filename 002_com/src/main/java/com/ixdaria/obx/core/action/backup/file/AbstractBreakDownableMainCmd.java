package com.ixdaria.obx.core.action.backup.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.TaskRunner;
import com.ixdaria.gwsbackup.LicenseSettings;
import com.ixdaria.obx.core.ConfigManager;
import com.ixdaria.obx.core.backup.file.AbstractSubCmdController;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * A backup command that breaks its set down into sub-commands (one per user or service) and runs
 * them side by side: its controller picks the next one, its executor runs them. Each sub-command
 * runs up to TASKS_PER_SUB_CMD requests, so MaxConcurrentRequest / TASKS_PER_SUB_CMD of them fit.
 */
public abstract class AbstractBreakDownableMainCmd<S extends AbstractBackupSubCmd, C extends AbstractSubCmdController>
{
	public static final int TASKS_PER_SUB_CMD = 4;

	public static final int DEFAULT_MAX_CONCURRENT_REQUEST = 16;

	protected final ConfigManager configManager;

	public final BackupSet backupSet;

	protected final String eventOwnerId;

	protected final String eventContextId;

	public final BackupSetEvent backupSetEvent;

	protected final String softwareUserId;

	protected final LicenseSettings licenseSettings;

	protected final AbstractDestination destination;

	public final BackupSetEvent eventNotifier;

	public C subCmdController;

	public TaskRunner executor;

	/** Limits of the temporary files of the job's workers. */
	public final com.ixdaria.obx.core.backup.file.TempFileSettings tempFileSettings = new com.ixdaria.obx.core.backup.file.TempFileSettings();

	public volatile boolean stopWhenIdle = false;

	public volatile boolean finished = false;

	private volatile boolean aborted = false;

	protected AbstractBreakDownableMainCmd(ConfigManager cfgMgr, BackupSet backupSet, String eventOwnerId, String eventContextId, BackupSetEvent bsEvent, String softwareUserId,
		LicenseSettings licSet, AbstractDestination dest)
	{
		this.configManager = cfgMgr;
		this.backupSet = backupSet;
		this.eventOwnerId = eventOwnerId;
		this.eventContextId = eventContextId;
		this.backupSetEvent = bsEvent;
		this.eventNotifier = bsEvent;
		this.softwareUserId = softwareUserId;
		this.licenseSettings = licSet;
		this.destination = dest;
	}

	public int getMaxConcurrentRequest()
	{
		return configManager.getInt("MaxConcurrentRequest", DEFAULT_MAX_CONCURRENT_REQUEST);
	}

	public int getAvailableSubCmd()
	{
		return getMaxConcurrentRequest() / TASKS_PER_SUB_CMD;
	}

	/** Gives the ended sub-command's place back to the controller. */
	protected void onSubCmdFinished(AbstractBackupSubCmd cmd)
	{
		subCmdController.onSubCmdFinished(cmd);
	}

	public boolean isAborted()
	{
		return aborted;
	}

	public void abort()
	{
		aborted = true;
	}

	/** Scope mode in which a sub-command backs up the sources of one user only. */
	public static final String SCOPE_USER = "USER";

	/**
	 * Narrows the backup set of a sub-command to the scope of one user: in user scope, only the
	 * parent's selected sources of that user (the key itself or keys under it) stay selected.
	 */
	public static void applyUserScope(BackupSet parent, BackupSet sub, String ownerKey, String scopeMode)
	{
		if (!SCOPE_USER.equals(scopeMode))
		{
			return;
		}
		sub.getSelectedSourceList().clear();
		for (String s : parent.getSelectedSourceList())
		{
			if (s.equals(ownerKey) || s.startsWith(ownerKey + "/"))
			{
				sub.getSelectedSourceList().add(s);
			}
		}
	}
}
