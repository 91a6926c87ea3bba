/*
 * Records the deletion of one backed-up file, directory, link or mail item as a remote log
 * request. The constructors build the request from the generator's deleted-file class. canProceed
 * compares this task's path with another delete or move task's path. run picks a state index and
 * message texts by the item's kind, queues a file block on the RPC session and sends it, updates
 * shared statistics, and reports quota and other failures through the backup set's events.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventCounters;
import com.ixdaria.afc.event.FileProgressEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.util.TaskContext;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions2;
import com.ixdaria.obc.core.bset.rpc.FieldLengthParamList;
import com.ixdaria.obc.core.bset.rpc.LogItem;
import com.ixdaria.obc.core.bset.rpc.LogMessage;

public class DeleteFileTask extends BackupRequestTask
{
	/*
	 * @param file BackupFile3
	 * @param backupOption BackupOptions2
	 */
	public DeleteFileTask(RequestGenerator requestGenerator, BackupFile3 file, BackupOptions2 backupOption) throws FileTaskException
	{
		this(requestGenerator, file, backupOption, null, null);
	}

	/*
	 * @param file BackupFile3
	 * @param backupOption BackupOptions2
	 */
	public DeleteFileTask(RequestGenerator requestGenerator, BackupFile3 file, BackupOptions2 backupOption, ChangeFileInputBackupSet backupSet, MAPIExMessageBackupManager mapiBackupManager) throws FileTaskException
	{
		super(	requestGenerator,
				file,
				createRequest(requestGenerator, requestGenerator.getDeletedFileClass()),
				backupOption,
				backupSet,
				mapiBackupManager,
				null);
	}

	/**
	 * Returns true only when this item is a directory and the other task's full path begins with
	 * this one's, e.g. this directory /data/a and a delete of /data/a/x.txt; any other task type
	 * gives false.
	 */
	public boolean canProceed(TaskContext pb)
	{
		if (pb instanceof DeleteFileTask)
		{
			DeleteFileTask dft = (DeleteFileTask) pb;
			String thisChildSourcePath = currentFile.getFullPath();
			String otherChildSourcePath = dft.currentFile.getFullPath();
			
			return currentFile.isDir() && otherChildSourcePath.startsWith(thisChildSourcePath); 
		}
		else if (pb instanceof MoveFileTask)
		{
			String thisChildSourcePath = currentFile.getFullPath();
			String otherChildSourcePath = ((MoveFileTask) pb).getCurrentFile().getFullPath();
			
			return currentFile.isDir() && otherChildSourcePath.startsWith(thisChildSourcePath); 
		}		
		return false;
	}

	public void run()
	{
		// A cancelled task returns before any event, log block or statistic is produced.
		if (cancelled)
		{
			return;
		}
		
		String name = currentFile.getFullPath();
		String isDir = currentFile.isDir() ? "T" : "F";
		String bjid = currentFile.getBackupJob();

		backupSetEvent.fireSetCurrentFilenameEvent(name);

		LogItem li = new LogItem();

		int stateIndex = stateDeletedFile;
		String key = null;
		String detailText = messages.getMessage("DELETE");
		String typeText = null;
		String fileName = currentFile.getFullPath();

		// Links are tested first, so a link is reported as a link even if isDir() is also true; a
		// type of -1 keeps the item out of this branch.
		if (-1 != currentFile.getFileSystemObjectType() && currentFile.isFileSystemObject())
		{
			stateIndex = stateDeletedLink;
			typeText = messages.getMessage("LINK");
			detailText = messages.getMessage("BS_GENERAL_MSG", detailText, typeText);
			typeText = linkTypeName(currentFile.getFileSystemObjectType());
			typeText = new StringBuffer().append("[").append(typeText).append("]").toString();
			// For links the key is built from the link state's event text plus the bracketed type
			// name, not a bare event key as in the other branches.
			key = messages.getMessage("BS_GENERAL_MSG", messages.getMessage(eventKey(stateIndex)), typeText);
		}
		else if (currentFile.isDir())
		{
			stateIndex = stateDeletedDir;
			key = eventKey(stateIndex);
			typeText = messages.getMessage("DIRECTORY");
			detailText = messages.getMessage("BS_GENERAL_MSG", detailText, typeText);
		}
		else if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
		{
			stateIndex = stateDeletedMail;
			key = eventKey(stateIndex);
			typeText = messages.getMessage("MAIL");
			detailText = messages.getMessage("BS_GENERAL_MSG", detailText, typeText);
			// Mail items are logged under a display path built from the subject and mail store,
			// while the file block and error text still use the raw path in name.
			fileName = MAPINodes.getDisplayPath(fileName, currentFile.getExMailSubject(), backupSet.getMailStore(), mapiBackupManager);
		}
		else
		{
			key = eventKey(stateIndex);
			typeText = messages.getMessage("FILE");
			detailText = messages.getMessage("BS_GENERAL_MSG", detailText, typeText);
		}


		try
		{
			String logText = messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", messages.getMessage(key));
			logText = messages.getMessage("BS_GENERAL_MSG", logText, fileName);

			LogMessage lm = new LogMessage("info", logText, "del", false);
			li.setMessage(lm);

			StringBuffer sb = new StringBuffer();
			sb.append("[").append(detailText).append("]");

			FileProgressEvent transferEvent = new FileProgressEvent("del", sb.toString(), fileName, "", 100);
			li.setUploadEvent(transferEvent);

			// log the request in the log file block
			long lastModified = Long.parseLong(currentFile.getLastModified());
			// getLastModified() must hold a decimal number; a parse failure falls to the Throwable
			// handler and the item is counted as failed.
			FieldLengthParamList parameterList = new FieldLengthParamList(name, backupJob, lastModified, "400", isDir, bjid, statsUpdater.getTotalCount(), statsUpdater.getFileCount(), statsUpdater.getProgressBytes(false), statsUpdater.getTotalSize());

			// add 1.5K as overhead per file
			EventCounters bbc = new EventCounters();
			bbc.bytes = 1536L;
			// Directories add only the byte overhead; every other kind also adds one to the count.
			if (!currentFile.isDir())
			{
				bbc.count = 1;
			}
			li.setDialogEvent(bbc);

			// The block is queued before the log events fire and before sendBackupBlock() sends
			// it.
			rpcSession.addFileBlock(parameterList);

			backupSetEvent.fireLogInfoEvent(logText);
			backupSetEvent.fireLogUploadEvent(transferEvent);
			sendBackupBlock();

			// update backup sets statistics
			statsUpdater.countNewObject(currentFile);
		}
		catch (InterruptedExpt e)
		{
			// An interruption ends the task without logging or counting the item.
			return;
		}
		catch (QuotaExceededExpt qee)
		{
			// Quota failures only fire a quota event; the item is counted neither as processed nor
			// as failed.
			backupSetEvent.fireQuotaExceededEvent(qee.getMessage());
		}
		catch (GroupQuotaExceededExpt gqee)
		{
			backupSetEvent.fireQuotaExceededEvent(gqee.getMessage());
		}
		catch (GroupTotalQuotaExceededExpt gtqee)
		{
			backupSetEvent.fireQuotaExceededEvent(gtqee.getMessage());
		}
		catch (Throwable t)
		{
			// update backup sets statistics
			statsUpdater.countObject(currentFile, false);
			
			String msg = FileBackupException.getStackTraceText(t);
			// The error key is the one after the success state, e.g. stateDeletedDir + 1 for a
			// directory, and is formatted with the raw path and the exception text.
			key = eventKey(stateIndex + 1);
			msg = messages.getMessage(key, name, msg);
			
			backupSetEvent.fireLogErrorEvent(msg);
		}
	}
}
