/*
 * Applies a copy to the local copy store for one file. It announces the copy through the backup
 * set's events, writes the file's new permission entry for its path and job, adds a fixed overhead
 * to local progress and counts the item; on any failure it counts the item as failed and logs an
 * error.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventCounters;
import com.ixdaria.afc.event.EventDetail;
import com.ixdaria.afc.event.TransferEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupItemList;
import com.ixdaria.obc.BackupOptions2;

public class LocalCopyTask extends FileCopyTask
{
	public LocalCopyTask(RequestGenerator requestGenerator, BackupFile3 currentFile, BackupOptions2 backupOption, ChangeFileInputBackupSet backupSet, MAPIExMessageBackupManager mapiBackupManager) throws FileTaskException
	{
		super(requestGenerator, currentFile, backupOption, backupSet, mapiBackupManager);
	}
	
	/**
	 * Unlike the delete tasks, run has no cancelled check, so it always attempts the copy.
	 */
	public void run()
	{
		String name = currentFile.getName(); 
		String path = currentFile.getFullPath();
		
		try
		{
			String bjid = currentFile.getBackupJob();
			
			String progressDetail = messages.getMessage("BS_GENERAL_MSG", messages.getMessage("COPY"), messages.getMessage("FILE"));
			progressDetail = new StringBuffer().append("[").append(progressDetail).append("]").toString(); 
			TransferEvent te = new TransferEvent("cpy", progressDetail, name, path, 100);
			backupSetEvent.fireLogLocalCopyInfoEvent(te);
				
			backupSetEvent.fireCopyLocalEvent(currentFile);
			
			// a copy carries a permission-only change: the local copy's entry of the path takes the new permission
			localCopier.updatePermissionEntry(path, bjid, currentFile.getFilePermission(), currentFile.getExtType(), currentFile.getType(), new BackupItemList(), true);

			// add 1.5K as overhead per file
			EventCounters bbc = new EventCounters();
			bbc.bytes = 1536L;
			bbc.count = 1;
			backupSetEvent.fireSetLocalProcessEvent(bbc);
			
			// update backup sets statistics
			statsUpdater.countNewObject(currentFile);
		}
		catch (Throwable t)
		{
			// update backup sets statistics
			statsUpdater.countObject(currentFile, false);
			
			// The error key follows the copy state's key; the message pairs the file's name with
			// its full path, e.g. a.txt -> /data/a.txt, then passes through toLogText().
			String key = eventKey(stateCopyFile + 1);

			StringBuffer sb = new StringBuffer();
			sb.append(name);
			sb.append(" -> ");
			sb.append(path);
			
			String msg = messages.getMessage(key, sb.toString(), FileBackupException.getStackTraceText(t));
			msg = toLogText(msg);
			backupSetEvent.fireLogErrorEvent(new EventDetail("cpy", msg));
		}
	}
}
