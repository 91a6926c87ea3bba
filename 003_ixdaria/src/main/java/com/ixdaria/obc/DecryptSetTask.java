/*
 * Runs a decrypt job by reusing the RestoreVMwareCmd restore flow, with decryption hooks put in
 * place of the restore ones. The constructor hands everything to the superclass and then gives the
 * session's decryptor its key. The overrides then supply the pieces the flow needs: a decrypt job
 * logger that is started as soon as it is built, DecryptFileSetTask or DecryptFileSetTask2 workers
 * for each file, DECRYPT_* message keys for the end-of-job states, and a DecryptFileSetTree queue.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeFailLoadNativeDll;
import com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeNotInstalled;
import com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeVersionMismatch;
import com.ixdaria.afc.microsoft.MSExchangeExpt.UnableToLoadLibrary;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.ui.LanguageChooserListener;

import java.io.File;

public class DecryptSetTask extends RestoreVMwareCmd
{
	/**
	 * The additional string arguments are ignored.
	 */
    public DecryptSetTask(AppConfig pContext, FileDecryptSet pBset, String pJobName,
		String target, RestoreDestination destinations, FileBackupOptions options,
		RestoreContext pListener, String serverHost, String pwd, String sid, String username,
		String t, String key, LanguageChooserListener languageChooserListener) throws MSExMessageExpt,
		MSExchangeExpt.ExchangeFailLoadNativeDll, MSExchangeExpt.ExchangeNotInstalled, MSExchangeExpt.ExchangeVersionMismatch, MSExchangeExpt.UnableToLoadLibrary
    {
    	// The target argument is the encryption key, which the other constructor sets on the
    	// decryptor.
    	this(pContext, pBset, pJobName, target, destinations, options, pListener, languageChooserListener);
    }

    public DecryptSetTask(AppConfig pContext, FileDecryptSet pBset, String pJobName, String pJobSz, RestoreDestination pDestinations, FileBackupOptions pBackupOptions, RestoreContext pListener, LanguageChooserListener languageChooserListener) throws MSExMessageExpt, MSExchangeExpt.ExchangeFailLoadNativeDll, MSExchangeExpt.ExchangeNotInstalled, MSExchangeExpt.ExchangeVersionMismatch, MSExchangeExpt.UnableToLoadLibrary
    {
        // The key cannot be set before this call, because session is an inherited field and can
        // only be reached once the superclass constructor has run.
        super(pContext, pBset, pJobName, pDestinations, pBackupOptions, pListener, languageChooserListener);
        session.decryptor.setKey(pJobSz);
    }

    protected void initStatusLog()
    {
        // The logger is keyed by the backup set id and the session's log name, and its thread is
        // started right away.
        statusLog = new DecryptJobLogger(session.backupSet.getBackupSetId(), session.logName, session.core);
        statusLog.startThread();
    }

	protected BackupSetEntry cleanup()
	{
		// No resources are released here; the backup set's restore job entry is simply returned.
		return session.backupSet.getRestoreJob();
	}

    protected RestoreFileSet createRestorer(RestoreFile2 file, File targetDir, String sTempDir, BlockDB srcDir, BlockDB srcFile)
    {
        // This factory builds a worker whose source is a pair of block databases.
        return new DecryptFileSetTask(session, file, targetDir, sTempDir, srcDir, srcFile);
    }

    protected RestoreFileSet createRestoreTask(RestoreFile2 file, File targetDir, String sTempDir, long lBlockId, VMHost host)
    {
        // This factory builds a worker whose source is a single block id on a VM host.
        return new DecryptFileSetTask2(session, file, targetDir, sTempDir, lBlockId, host);
    }

    protected void onStart()
    {
    	// These keys replace the restore wording of the end-of-job messages with decrypt wording;
    	// the error key is the success-with-error text.
    	session.stopSuccessKey = "DECRYPT_STOP_SUCCESS";
    	session.stopErrorKey = "DECRYPT_STOP_SUCCESS_WITH_ERROR";
    	session.stopWarningKey = "DECRYPT_STOP_SUCCESS_WITH_WARNING";
    	session.stopByUserKey = "DECRYPT_STOP_BY_USER";
    }

    protected String getTreeName()
    {
    	return "DecryptSetTree";
    }

    protected DownloadFileSetTree createRestoreQueue()
    {
    	// The queue takes its name from getTreeName, so overriding that method also renames the
    	// queue.
    	return new DecryptFileSetTree(session, getTreeName());
    }
}
