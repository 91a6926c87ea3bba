/*
 * Writes one backup item into the local destination named by the event. store resolves the target
 * path, has the worker stage the content in a temporary file, renames an existing copy aside when
 * versioned, then copies the staged file over the target and counts it in the shared progress
 * tracker. The staged file is deleted whether or not the copy succeeds.
 */
package com.ixdaria.obx.core.backup.googleworkspace;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obx.core.ConfigManager;
import com.ixdaria.obx.core.backup.file.BackupMgr;
import com.ixdaria.obx.core.backup.file.GwsBackupWorker;
import com.ixdaria.obx.core.backup.file.ProgressTracker;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.cxp.cloud.LocalDestination;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stores the items of a Google Workspace backup at the destination of the job's event: a local
 * destination keeps each under {@code <top dir>/<set ID>/<item key>}; with versions, the copy it
 * replaces is kept as {@code <name>.<its time>}.
 */
public class GwsFileBackupMgr extends BackupMgr
{
	protected final ConfigManager configManager;
	protected final File tempDir;
	protected final BackupSetEvent eventNotifier;
	protected final boolean restore;
	protected final GwsBackupWorker worker;
	protected final ProgressTracker progressTracker;

	public GwsFileBackupMgr(ConfigManager configManager, BackupSet backupSet, File tempDir, BackupSetEvent eventNotifier, boolean restore, GwsBackupWorker worker, ProgressTracker progressTracker)
	{
		super(backupSet);
		this.configManager = configManager;
		this.tempDir = tempDir;
		this.eventNotifier = eventNotifier;
		this.restore = restore;
		this.worker = worker;
		this.progressTracker = progressTracker;
	}

	public File getItemFile(String itemKey) throws IOException
	{
		// The destination is looked up on every call from the event's current destination ID, and
		// any non-local destination is refused.
		AbstractDestination d = backupSet.getDestination(eventNotifier.getDestinationID());
		if (!(d instanceof LocalDestination))
		{
			throw new IOException("No local destination '" + eventNotifier.getDestinationID() + "' in backup set " + backupSet.getID());
		}
		return new File(new File(d.getTopDir(), backupSet.getID()), itemKey);
	}

	public void store(String itemKey, byte[] content, boolean versioned) throws IOException
	{
		File target = getItemFile(itemKey);
		// Because the target is resolved first, a bad destination fails before anything is staged;
		// takeItem throws before the try for oversized content, so there is nothing to delete
		// then.
		File temp = worker.takeItem(itemKey, content);
		try
		{
			target.getParentFile().mkdirs();
			if (versioned && target.exists())
			{
				Files.move(target.toPath(), new File(target.getPath() + "." + target.lastModified()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			Files.copy(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// The item is counted only after the copy succeeds, so failed items add nothing to the
			// totals.
			progressTracker.addItem(content.length);
		}
		finally
		{
			temp.delete();
		}
	}
}
