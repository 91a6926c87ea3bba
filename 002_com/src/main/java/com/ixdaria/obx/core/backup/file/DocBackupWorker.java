/*
 * Adds nothing to GwsBackupWorker: its one constructor hands every argument unchanged to the
 * parent, so temporary files, the size limit and sub-command mode all behave exactly as in the
 * parent.
 */
package com.ixdaria.obx.core.backup.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obx.core.ConfigManager;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.util.Properties;

/**
 * The worker of a Google document copy job (the Drive's "Google Workspace Document Copy" items).
 */
public class DocBackupWorker extends GwsBackupWorker
{
	public DocBackupWorker(ConfigManager configManager, BackupSetEvent eventNotifier, BackupSet backupSet, String ownerId, String workingDir, String softwareUserId, TempFileSettings tempFileSettings, BackupMgr backupMgr, Object backupContext, ProgressTracker progressTracker, Properties backupOptions, String encryptionKey, Properties workerConfig, Object cmd)
	{
		// The order must match the parent's parameters, since several neighbouring ones share a
		// type (three Strings, two Properties) and a swap would still compile.
		super(configManager, eventNotifier, backupSet, ownerId, workingDir, softwareUserId, tempFileSettings, backupMgr, backupContext, progressTracker, backupOptions, encryptionKey, workerConfig, cmd);
	}
}
