/*
 * Runs a decryption job over a decrypt set by reusing the restore flow of RestoreVmCmd with
 * decrypt parts swapped in. The key goes to the session's decryptor, and status goes through a
 * DecryptJobLogger started on its own thread. Each file set is handled by a DecryptFileSetTask,
 * and the queue is a DecryptFileSetTree named DecryptSetTree. The stop messages use the DECRYPT_
 * resource keys set in onStart.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.obc.core.AppConfig;

import java.io.File;
import java.io.IOException;

public class DecryptSetListTask extends RestoreVmCmd
{
	public DecryptSetListTask(AppConfig appConfig, FileDecryptSet restoreSet, String usrLogLabel, String encryptionKey, RestoreDestination destination,
		FileBackupOptions backupOptions, RestoreContext rc) throws MSExMessageExpt, MSExchangeExpt.ExchangeFailLoadNativeDll, MSExchangeExpt.ExchangeNotInstalled,
		MSExchangeExpt.ExchangeVersionMismatch, MSExchangeExpt.UnableToLoadLibrary, MSVMExpt
	{
		super(appConfig, restoreSet, usrLogLabel, destination, backupOptions, rc);

		// The key reaches the decryptor only after the parent constructor has run, so anything
		// that constructor does happens before a key is set.
		session.decryptor.setKey(encryptionKey);
	}

	protected void initStatusLog()
	{
		this.statusLog = new DecryptJobLogger(session.backupSet.getBackupSetId(), session.logName, session.core);
		this.statusLog.startThread();
	}

	protected RestoreFileSet createRestorer(RestoreFile2 infoFile, File file, String location, BlockDB dataBDB, BlockDB blockDB)
	{
		Object task = new DecryptFileSetTask(this.session, infoFile, file, location, dataBDB, blockDB);
		return (RestoreFileSet) task;
	}

	protected void onStart()
	{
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

	protected RestoreFile2 isSkipped(String fullPath) throws AbortException, IOException, InterruptedException
	{
		// Fetches the file's version info from the session's decrypt set for its selected job,
		// passing F as the browse set id and the session event sink as the context. That info is
		// returned to the caller.
		RestoreFile2 fileInfo = DecryptListCmd.getDecryptFileInfo(this.session.decryptSet, fullPath, this.session.decryptSet.getSelectedJob(), "F",
			this.session.eventSink);
		return fileInfo;
	}
}
