package com.ixdaria.obx.core.action.backup.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.gwsbackup.LicenseSettings;
import com.ixdaria.obx.core.ConfigManager;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * A part of a broken-down main command that backs up one item (a user or a service of a cloud
 * source) of a backup set narrowed to it. run() does the work in execute() and then gives its
 * place back to the main command's controller.
 */
public abstract class AbstractBackupSubCmd implements Runnable
{
	protected final ConfigManager configManager;

	protected final BackupSet backupSet;

	protected final String eventOwnerId;

	protected final String eventContextId;

	protected final BackupSetEvent backupSetEvent;

	protected final String softwareUserId;

	protected final LicenseSettings licenseSettings;

	protected final AbstractDestination destination;

	protected final String itemKey;

	protected final boolean restore;

	protected final AbstractBreakDownableMainCmd<?, ?> mainCmd;

	protected AbstractBackupSubCmd(ConfigManager cfgMgr, BackupSet backupSet, String eventOwnerId, String eventContextId, BackupSetEvent bsEvent, String softwareUserId,
		LicenseSettings licSet, AbstractDestination dest, String itemKey, boolean restore, AbstractBreakDownableMainCmd<?, ?> mainCmd)
	{
		this.configManager = cfgMgr;
		this.backupSet = backupSet;
		this.eventOwnerId = eventOwnerId;
		this.eventContextId = eventContextId;
		this.backupSetEvent = bsEvent;
		this.softwareUserId = softwareUserId;
		this.licenseSettings = licSet;
		this.destination = dest;
		this.itemKey = itemKey;
		this.restore = restore;
		this.mainCmd = mainCmd;
	}

	public String getItemKey()
	{
		return itemKey;
	}

	protected abstract void execute() throws Throwable;

	public boolean isAborted()
	{
		return mainCmd.isAborted();
	}

	@Override
	public void run()
	{
		try
		{
			execute();
		}
		catch (Throwable t)
		{
			mainCmd.eventNotifier.fireLogErrorEvent(this + ": " + t);
		}
		finally
		{
			mainCmd.onSubCmdFinished(this);
		}
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + " (" + itemKey + ")";
	}
}
