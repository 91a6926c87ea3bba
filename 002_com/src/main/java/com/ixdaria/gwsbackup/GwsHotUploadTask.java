/*
 * Backs up a batch of Google Workspace items one by one. For each item it splits the item ID into
 * levels, downloads the content through the DriveClient passed as context, and stores it under the
 * full item ID, as a version when versioned is set. A missing item raises a warning event and a
 * failing one an error event; neither stops the batch.
 */
package com.ixdaria.gwsbackup;

import com.ixdaria.afc.cloud.google.workspace.GwsKeyUtil;
import com.ixdaria.afc.cloud.google.workspace.drive.DriveClient;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obx.core.ConfigManager;
import com.ixdaria.obx.core.backup.file.BackupMgr;
import com.ixdaria.obx.core.backup.file.hotupload.HotUploadCollector;
import com.ixdaria.obx.core.backup.file.hotupload.HotUploadListener;
import com.ixdaria.obx.core.backup.googleworkspace.GwsFileBackupMgr;
import com.ixdaria.obx.core.profile.BackupFileLocal;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.util.List;

/**
 * Uploads the Google Workspace items of one sub-command: reads each item through the API client
 * and stores it with the file backup manager. An item that fails is logged and the rest go on.
 */
public class GwsHotUploadTask implements HotUploadListener
{
	protected final ConfigManager configManager;
	protected final GwsFileBackupMgr fileBackupMgr;
	protected final HotUploadCollector collector;
	protected final BackupSetEvent eventNotifier;
	protected final String itemKey;
	protected final boolean versioned;

	public GwsHotUploadTask(ConfigManager configManager, BackupMgr fileBackupMgr, HotUploadCollector collector, BackupSetEvent eventNotifier, String itemKey, boolean versioned)
	{
		this.configManager = configManager;
		this.fileBackupMgr = (GwsFileBackupMgr) fileBackupMgr;
		this.collector = collector;
		this.eventNotifier = eventNotifier;
		this.itemKey = itemKey;
		this.versioned = versioned;
	}

	public void process(BackupSet backupSet, List items, Object context) throws Exception
	{
		// A non-null context of another type throws ClassCastException here, before any item is
		// handled, and the exception leaves process.
		DriveClient client = (DriveClient) context;
		for (Object o : items)
		{
			String key = ((BackupFileLocal) o).getItemID();
			String[] lvl = GwsKeyUtil.splitPath(key);
			// Skips the first level and, when there is one, the second, each with one separator
			// character: with levels of lengths 4 and 5 the path starts at index 11. Math.min
			// keeps a key that is only its first level in range, giving an empty path.
			String path = key.substring(Math.min(key.length(), lvl[0].length() + 1 + (lvl.length > 1 ? lvl[1].length() + 1 : 0)));
			try
			{
				byte[] content = client.download(lvl[0], path);
				// A null download means the item is no longer at the source, so nothing is stored
				// for it.
				if (content == null)
				{
					eventNotifier.fireLogWarnEvent("Item '" + key + "' is gone");
					continue;
				}
				fileBackupMgr.store(key, content, versioned);
			}
			catch (Exception e)
			{
				eventNotifier.fireLogErrorEvent("Cannot back up '" + key + "': " + e.getMessage());
			}
		}
	}
}
