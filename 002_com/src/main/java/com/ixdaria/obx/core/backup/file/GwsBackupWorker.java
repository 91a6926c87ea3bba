package com.ixdaria.obx.core.backup.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obx.core.ConfigManager;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The worker of a Google Workspace backup job: it takes the content of each item into a
 * temporary file of the job (refusing items over the temporary-file limit) for the file backup
 * manager to store. In sub-command mode it works for one user of the job.
 */
public class GwsBackupWorker
{
	protected final ConfigManager configManager;
	protected final BackupSetEvent eventNotifier;
	protected final BackupSet backupSet;
	protected final String ownerId;
	protected final String workingDir;
	protected final String softwareUserId;
	protected final TempFileSettings tempFileSettings;
	protected final BackupMgr backupMgr;
	protected final Object backupContext;
	protected final ProgressTracker progressTracker;
	protected final Properties backupOptions;
	protected final String encryptionKey;
	protected final Properties workerConfig;
	protected final Object cmd;
	protected boolean subCmdMode = false;

	public GwsBackupWorker(ConfigManager configManager, BackupSetEvent eventNotifier, BackupSet backupSet, String ownerId, String workingDir, String softwareUserId, TempFileSettings tempFileSettings, BackupMgr backupMgr, Object backupContext, ProgressTracker progressTracker, Properties backupOptions, String encryptionKey, Properties workerConfig, Object cmd)
	{
		this.configManager = configManager;
		this.eventNotifier = eventNotifier;
		this.backupSet = backupSet;
		this.ownerId = ownerId;
		this.workingDir = workingDir;
		this.softwareUserId = softwareUserId;
		this.tempFileSettings = tempFileSettings;
		this.backupMgr = backupMgr;
		this.backupContext = backupContext;
		this.progressTracker = progressTracker;
		this.backupOptions = backupOptions;
		this.encryptionKey = encryptionKey;
		this.workerConfig = workerConfig;
		this.cmd = cmd;
	}

	public void setSubCmdMode(boolean subCmdMode)
	{
		this.subCmdMode = subCmdMode;
	}

	public boolean isSubCmdMode()
	{
		return subCmdMode;
	}

	/** The folder of the job's temporary files. */
	public File getTempDir()
	{
		return new File(new File(workingDir, backupSet.getID()), "tmp");
	}

	/** Writes an item's content to a temporary file; an item over the limit is refused. */
	public File takeItem(String itemPath, byte[] content) throws IOException
	{
		if (content.length > tempFileSettings.getMaxSize())
		{
			throw new IOException("Item '" + itemPath + "' is larger than " + tempFileSettings.getMaxSize() + " bytes");
		}
		File dir = getTempDir();
		dir.mkdirs();
		File f = File.createTempFile("gws", ".tmp", dir);
		Files.write(f.toPath(), content);
		return f;
	}
}
