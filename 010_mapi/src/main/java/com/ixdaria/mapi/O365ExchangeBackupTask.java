package com.ixdaria.mapi;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obx.core.backup.file.FileCache;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * Backs up the Exchange Online mailboxes of a Microsoft 365 set to one destination. The
 * mailboxes are read through the Microsoft 365 service, which is not reached from this build:
 * the task reports that and ends, so the other destinations of the set are not held up.
 */
public class O365ExchangeBackupTask extends BackupTask
{
	public O365ExchangeBackupTask(BackupCommand owner, FileCache fileCache, BackupSet backupSet, String sessionId,
		String backupType, BackupSetEvent event, String deltaType, BackupSetTask task, AbstractDestination destination)
	{
		super(owner, fileCache, backupSet, sessionId, backupType, event, deltaType, task, destination);
	}

	public void run()
	{
		try
		{
			String msg = "Backup of Office 365 Exchange Online set '" + backupSet.getName() + "' to '" + destination.getName()
				+ "' failed. Reason: the Microsoft 365 service is not available";
			event.fireLogErrorEvent(msg);
			task.getLogger().error(msg);
			task.clearEndBackup(dstinfo);
		}
		finally
		{
			finish();
		}
	}
}
