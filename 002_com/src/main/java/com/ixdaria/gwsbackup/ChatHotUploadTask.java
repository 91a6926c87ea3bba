/*
 * Adds nothing to how GwsHotUploadTask uploads items: the constructor hands every argument to the
 * parent unchanged, and a static factory builds an instance.
 */
package com.ixdaria.gwsbackup;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obx.core.ConfigManager;
import com.ixdaria.obx.core.backup.file.BackupMgr;
import com.ixdaria.obx.core.backup.file.hotupload.HotUploadCollector;

/**
 * Uploads the Chat items (messages and shared files) of one user.
 */
public class ChatHotUploadTask extends GwsHotUploadTask
{
	protected ChatHotUploadTask(ConfigManager configManager, BackupMgr fileBackupMgr, HotUploadCollector collector, BackupSetEvent eventNotifier, String itemKey, boolean versioned)
	{
		super(configManager, fileBackupMgr, collector, eventNotifier, itemKey, versioned);
	}

	/**
	 * Calls the protected constructor with the same arguments, so code outside this package and
	 * its subclasses can still build the task.
	 */
	public static ChatHotUploadTask create(ConfigManager configManager, BackupMgr fileBackupMgr, HotUploadCollector collector, BackupSetEvent eventNotifier, String itemKey, boolean versioned)
	{
		return new ChatHotUploadTask(configManager, fileBackupMgr, collector, eventNotifier, itemKey, versioned);
	}
}
