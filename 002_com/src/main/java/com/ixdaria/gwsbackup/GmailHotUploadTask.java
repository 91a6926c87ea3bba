/*
 * A GwsHotUploadTask that hands all its arguments to the parent unchanged; downloading and storing
 * are inherited.
 */
package com.ixdaria.gwsbackup;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obx.core.ConfigManager;
import com.ixdaria.obx.core.backup.file.BackupMgr;
import com.ixdaria.obx.core.backup.file.hotupload.HotUploadCollector;

/**
 * Uploads the Gmail items of one user.
 */
public class GmailHotUploadTask extends GwsHotUploadTask
{
	public GmailHotUploadTask(ConfigManager configManager, BackupMgr fileBackupMgr, HotUploadCollector collector, BackupSetEvent eventNotifier, String itemKey, boolean versioned)
	{
		// The parent casts fileBackupMgr to GwsFileBackupMgr, so any other BackupMgr fails here
		// with a ClassCastException.
		super(configManager, fileBackupMgr, collector, eventNotifier, itemKey, versioned);
	}
}
