/*
 * Decrypts a decrypt set through the restore flow of RestoreFilesCmd, choosing a worker for each
 * file by backup type. The constructors hand all options to the parent, then give the session the
 * decryption key and the decrypt resource keys. The status log, queue and tree name are the
 * decrypt versions. createRestorer picks a MAPI, tar or plain decrypt task per file. expandItems
 * flattens a selection into Exchange database entries by listing non-database entries through
 * DecryptListCmd.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.obc.core.AppConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ExchangeDecryptSetTask extends RestoreFilesCmd
{
	public ExchangeDecryptSetTask(AppConfig appConfig, FileDecryptSet restoreSet, String usrLogLabel, String encryptionKey, RestoreDestination destination,
		RestoreContext context, SimpleNameFilter filter, FileBackupOptions backupOptions, RestoreContext rc)
		throws MSExMessageExpt, MSExchangeExpt.ExchangeFailLoadNativeDll, MSExchangeExpt.ExchangeNotInstalled,
		MSExchangeExpt.ExchangeVersionMismatch, MSExchangeExpt.UnableToLoadLibrary
	{
		// Short form: not asynchronous, with -1 for duration, maxLog and timeout.
		this(appConfig, restoreSet, usrLogLabel, encryptionKey, destination, context, filter, false, -1, -1, -1, backupOptions, rc);
	}

	public ExchangeDecryptSetTask(AppConfig appConfig, FileDecryptSet restoreSet, String usrLogLabel, String encryptionKey, RestoreDestination destination,
		RestoreContext context, SimpleNameFilter filter, boolean async, int duration, int maxLog, int timeoutDuration, FileBackupOptions backupOptions,
		RestoreContext rc) throws MSExMessageExpt, MSExchangeExpt.ExchangeFailLoadNativeDll, MSExchangeExpt.ExchangeNotInstalled,
		MSExchangeExpt.ExchangeVersionMismatch, MSExchangeExpt.UnableToLoadLibrary
	{
		super(appConfig, restoreSet, usrLogLabel, destination, filter, async, duration, maxLog, timeoutDuration, backupOptions, rc);

		session.decryptor.setKey(encryptionKey);
		markStopSuccessSetup();
	}

	/**
	 * Every value is a resource key, not display text. lastMessage (the end status so far, which
	 * RestoreFilesCmd.markStopSuccess set to the restore's) and stopSuccessKey share the same key.
	 */
	protected void markStopSuccessSetup()
	{
		session.lastMessage = "DECRYPT_STOP_SUCCESS";
		// incorrectKeyMessage is the one value here resolved to text through res during setup.
		session.incorrectKeyMessage = this.session.res.getMessage("DECRYPTOR_INCORRECT_KEY");
		session.stopSuccessKey = "DECRYPT_STOP_SUCCESS";
		session.stopWarningKey = "DECRYPT_STOP_SUCCESS_WITH_WARNING";
		session.stopErrorKey = "DECRYPT_STOP_SUCCESS_WITH_ERROR";
		session.stopByUserKey = "DECRYPT_STOP_BY_USER";
		session.downloadedKey = "DECRYPT_MGR_FILE_DECRYPTED";
		session.mergeFileKey = "MERGE_RESTORE_FILE";
		session.actionMsgKey = "DECRYPT_FILE";
		session.downloadingKey = "DECRYPTING";
		session.fullFileKey = "DECRYPT_FULL_FILE";
		session.deltaFileKey = "DECRYPT_DELTA_FILE";
		session.errorMsgKey = "DECRYPT_MGR_ERROR";
		session.stopRestoreKey = "STOP_DECRYPT";
	}

	protected void initStatusLog()
	{
		this.statusLog = new DecryptJobLogger(session.backupSet.getBackupSetId(), session.logName, session.core);
		this.statusLog.startThread();
	}

	protected RestoreFileSet createRestorer(RestoreFile2 infoFile, File file, String location, BlockDB dataBDB, BlockDB blockDB)
	{
		String backupType = this.session.decryptSet.getBackupType();
		Object task;
		// Exchange MAPI backups go to RestoreMapiTask with this task's mapiManager. Otherwise,
		// Windows system backup files go to RestoreTarTask and everything else to
		// DecryptFileSetTask.
		if ("Microsoft Exchange Mail (MAPI)".equals(backupType))
		{
			task = new RestoreMapiTask(this.session, infoFile, file, location, this.mapiManager);
		}
		else
		{
			if (MsWindowsSystemBackup.isSystemBackupFile(backupType, file))
			{
				task = new RestoreTarTask(this.session, infoFile, file, location);
			}
			else
			{
				task = new DecryptFileSetTask(this.session, infoFile, file, location, dataBDB, blockDB);
			}
		}
		return (RestoreFileSet) task;
	}

	protected void onStart()
	{
		// Sets the same four stop keys as markStopSuccessSetup, so they hold these values again
		// once onStart runs.
		this.session.stopSuccessKey = "DECRYPT_STOP_SUCCESS";
		this.session.stopErrorKey = "DECRYPT_STOP_SUCCESS_WITH_ERROR";
		this.session.stopWarningKey = "DECRYPT_STOP_SUCCESS_WITH_WARNING";
		this.session.stopByUserKey = "DECRYPT_STOP_BY_USER";
	}

	protected String getTreeName()
	{
		return "DecryptSetTree";
	}

	protected DownloadFileSetTree createRestoreQueue()
	{
		return new DecryptFileSetTree(this.session, getTreeName());
	}

	protected ArrayList expandItems(Collection files) throws BfsException, DbIoException, UnsupportedEncodingException, InterruptedException
	{
		ArrayList items = new ArrayList();
		Iterator it = files.iterator();
		while (it.hasNext())
		{
			RestoreFile restoreFile = (RestoreFile) it.next();
			// Database entries are kept only when the decrypt set marks them selected. Any other
			// entry is listed by its full and virtual paths under the selected job, and its
			// contents are expanded recursively. Recursion stops where a listing comes back empty
			// or holds only database entries.
			if (MSExchangeBackupManager.isDatabaseType(restoreFile.getExtType()))
			{
				if (this.session.decryptSet.isSelected(restoreFile))
				{
					items.add(restoreFile);
				}
			}
			else
			{
				// Through listFiles, ALL lands in exFolderList, empty strings in exFileList and
				// restoreMode1, and the entry's job in restoreMode2. As a result, collectFiles
				// lists after the selected job and leaves the paths as stored.
				Collection files_file = DecryptListCmd.listFiles((FileDecryptSet) this.session.decryptSet, restoreFile.getFullPath(), restoreFile.getVirtualPath(),
					this.session.decryptSet.getSelectedJob(), "", "", restoreFile.getInBackupJob());
				items.addAll(expandItems(files_file));
			}
		}
		return items;
	}
}
