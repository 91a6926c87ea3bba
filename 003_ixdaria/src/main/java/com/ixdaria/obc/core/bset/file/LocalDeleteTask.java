/*
 * Applies the deletion of one file, directory, link or mail item to the local copy instead of
 * sending it to the server. run builds a bracketed progress label by item kind and logs it, asks
 * localCopier to apply the delete unless isSkipped() says otherwise, and calls the onDeleted()
 * hook. It then adds byte overhead, fires the local delete event and counts the item. Subclasses
 * can override isSkipped() and onDeleted() to filter paths and add post-delete work.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventCounters;
import com.ixdaria.afc.event.EventDetail;
import com.ixdaria.afc.event.TransferEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupItemList;
import com.ixdaria.obc.BackupOptions2;

public class LocalDeleteTask extends DeleteFileTask
{
	/**
	 * @param file BackupFile3
	 * @param backupOption BackupOptions2
	 */
	public LocalDeleteTask(RequestGenerator requestGenerator, BackupFile3 file, BackupOptions2 backupOption, ChangeFileInputBackupSet backupSet, MAPIExMessageBackupManager mapiBackupManager) throws FileTaskException
	{
		super(requestGenerator, file, backupOption, backupSet, mapiBackupManager);
	}

	public void run()
	{
		if (cancelled)
		{
			return;
		}

		try
		{
			String progressDetail = messages.getMessage("DELETE");
			// isfile is "T" for a directory, matching the isDir flag the parent task sends.
			String isfile = currentFile.isDir() ? "T" : "F";
			String fileName = currentFile.getFullPath();

			if (-1 != currentFile.getFileSystemObjectType() && currentFile.isFileSystemObject())
			{
				progressDetail = messages.getMessage("BS_GENERAL_MSG", progressDetail, messages.getMessage("LINK"));
			}
			else if (currentFile.isDir())
			{
				if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
				{
					// Directories in a MAPI backup set get a display path built without a subject;
					// mail items below also use the subject.
					fileName = MAPINodes.getDisplayPath(fileName, backupSet.getMailStore(), mapiBackupManager);
				}
				
				progressDetail = messages.getMessage("BS_GENERAL_MSG", progressDetail, messages.getMessage("DIRECTORY"));
			}
			else if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
			{
				fileName = MAPINodes.getDisplayPath(fileName, currentFile.getExMailSubject(), backupSet.getMailStore(), mapiBackupManager);
				
				progressDetail = messages.getMessage("BS_GENERAL_MSG", progressDetail, messages.getMessage("MAIL"));
			}
			else
			{
				progressDetail = messages.getMessage("BS_GENERAL_MSG", progressDetail, messages.getMessage("FILE"));
			}
			progressDetail = new StringBuffer().append("[").append(progressDetail).append("]").toString();
			// Progress is -1 here, against 100 in the remote delete task.
			TransferEvent te = new TransferEvent("del", progressDetail, fileName, "", -1);
			backupSetEvent.fireLogLocalCopyInfoEvent(te);

			// A skipped path still fires the overhead, the local delete event and the statistics
			// update; only the delete and onDeleted() are left out.
			if (isSkipped(currentFile.getFullPath()))
			{
				// do nothing if skip
			}
			else
			{
				// delete the file
				localCopier.applyBackupFile(backupJob, currentFile.getFullPath(), isfile, new BackupItemList(), false, true);

				// fire event to allow implementation child class
				// do post process when file is deleted
				onDeleted(currentFile.getFullPath());
			}

			// add 1.5K as overhead per file
			EventCounters bbc = new EventCounters();
			bbc.bytes = 1536L;
			// Only bytes are set on these counters, unlike the copy and remote delete tasks, which
			// also set count.
			backupSetEvent.fireSetLocalProcessEvent(bbc);

			backupSetEvent.fireDeleteLocalEvent(currentFile);

			// update backup sets statistics
			statsUpdater.countNewObject(currentFile);
		}
		catch (Throwable e)
		{
			// Failures go to both the local and the general error logs but leave statistics
			// unchanged.
			String msg = FileBackupException.getStackTraceText(e);

			backupSetEvent.fireLogLocalErrorEvent(msg);
			backupSetEvent.fireLogErrorEvent(new EventDetail("del", msg));
		}
	}

	// Virtual //
	protected boolean isSkipped(String file)
	{
		return false;
	}

	/**
	 * Fire post file delete process, default is do nothing. To be implemented
	 * by child class
	 */
	protected void onDeleted(String fileName)
	{

	}


}
