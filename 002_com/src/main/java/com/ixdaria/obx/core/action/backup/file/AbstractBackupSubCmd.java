/*
 * Backs up one item of a set through a fixed sequence: execute calls prepareRun, then the abstract
 * initWorker, createBackupMgr, createItemCollector and getHotUploadListener, and hands the
 * collected items to processHotUploadItems. Subclasses fill in those steps and share the run-state
 * fields that prepareRun and later steps set. run logs any failure through the main command's
 * event notifier and always reports back through onSubCmdFinished. The abort state comes from the
 * main command.
 */
package com.ixdaria.obx.core.action.backup.file;

import com.ixdaria.afc.bfs.BfsException;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.util.license.LicenseException;
import com.ixdaria.obx.core.backup.file.BackupInitException;
import com.ixdaria.obx.core.backup.file.BackupMgr;
import com.ixdaria.obx.core.backup.file.BackupStartException;
import com.ixdaria.obx.core.backup.file.GwsBackupWorker;
import com.ixdaria.obx.core.backup.file.ProgressTracker;
import com.ixdaria.obx.core.backup.file.TempFileSettings;
import com.ixdaria.obx.core.backup.file.hotupload.HotUploadCollector;
import com.ixdaria.obx.core.backup.file.hotupload.HotUploadListener;
import com.ixdaria.gwsbackup.LicenseSettings;
import com.ixdaria.obx.core.ConfigManager;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.File;
import java.util.List;
import java.util.Properties;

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
		// eventNotifier is declared further down, but as a final field it is set here, to the same
		// event object as backupSetEvent.
		this.eventNotifier = bsEvent;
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

	protected void execute() throws Throwable
	{
		prepareRun();
		initWorker();
		createBackupMgr(restore);
		HotUploadCollector collector = createItemCollector();
		HotUploadListener listener = getHotUploadListener(collector);
		// The items are collected only after their listener exists, and the list goes to the
		// subclass unchanged.
		processHotUploadItems(listener, collector.collect());
	}

	/** The state of a run, set up by prepareRun and the steps after it. */
	protected final BackupSetEvent eventNotifier;
	protected Object backupMgr;
	protected BackupMgr fileBackupMgr;
	protected GwsBackupWorker worker;
	protected ProgressTracker progressTracker;
	protected TempFileSettings tempFileSettings;
	protected String workingDir;
	protected File tempDir;
	protected Properties backupOptions = new Properties();
	protected Object backupContext;

	/** Sets up the run: working and temporary folders, the main command's temporary-file limits. */
	protected void prepareRun() throws BfsException, LicenseException, BackupInitException, BackupStartException, InterruptedException
	{
		// Checking the abort first stops a sub-command that starts after an abort before it
		// touches the disk.
		if (isAborted())
		{
			throw new InterruptedException(this + " aborted");
		}
		workingDir = backupSet.getWorkingDir();
		// Working dir /w and set ID 42 give /w/42/tmp; an existing folder is reused, and a failed
		// mkdirs ends the run with BackupInitException.
		tempDir = new File(new File(workingDir, backupSet.getID()), "tmp");
		if (!tempDir.isDirectory() && !tempDir.mkdirs())
		{
			throw new BackupInitException("Cannot create " + tempDir);
		}
		// This is the same settings object as the main command's. Each run gets a fresh
		// ProgressTracker, so getProgressTracker returns null until prepareRun has set it.
		tempFileSettings = mainCmd.tempFileSettings;
		progressTracker = new ProgressTracker();
	}

	public ProgressTracker getProgressTracker()
	{
		return progressTracker;
	}

	protected String getCmdName()
	{
		return getClass().getSimpleName();
	}

	protected abstract void initWorker();

	protected abstract void createBackupMgr(boolean restore);

	protected abstract HotUploadCollector createItemCollector();

	protected abstract HotUploadListener getHotUploadListener(HotUploadCollector collector) throws Exception;

	protected abstract void processHotUploadItems(HotUploadListener listener, List resolvedItemList) throws Exception;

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
			// Any Throwable, errors included, is logged here and not rethrown, so the thread
			// running this never receives it.
			mainCmd.eventNotifier.fireLogErrorEvent(this + ": " + t);
		}
		finally
		{
			// Inside finally, the main command hears of the end even after a failure or abort,
			// which its controller needs to give this sub-command's place back.
			mainCmd.onSubCmdFinished(this);
		}
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + " (" + itemKey + ")";
	}
}
