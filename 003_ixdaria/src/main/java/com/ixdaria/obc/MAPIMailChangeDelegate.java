/*
 * Local-backup-database counterpart of MAPIMailChangeChecker. It reuses that class's compareFiles
 * for the unchanged test and applies the same DAG skip switch and new/delete queuing. Its
 * checkEntry differs: public folder database entries follow the mailbox database rule instead of
 * the public folder activity check. Mailbox additions and deletions are recorded in a
 * MailboxChangeCollector.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MSExchangePSManager;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.bset.file.BackupSetChangeFileLocal;
import com.ixdaria.obc.core.bset.file.LocalBackupBdb;

import java.util.Iterator;

public class MAPIMailChangeDelegate extends BackupSetChangeFileLocal {
	private MAPIExMessageBackupManager manager;
	protected ExchangeQuotaCalculator mailboxFilter;

	public MAPIMailChangeDelegate(AppConfig appconfig, BackupSet backupprofile, LocalBackupBdb bdbsource, BackupSetEvent backupsetevent,
			boolean isLocal, MailboxChangeCollector mailboxchangecollector,
			MAPIExMessageBackupManager mapiexmessagebackupmanager, ExchangeQuotaCalculator quotacalculator) {
		super(appconfig, backupprofile, bdbsource, backupsetevent, isLocal, true, mailboxchangecollector);
		manager = mapiexmessagebackupmanager;
		mailboxFilter = quotacalculator;
	}

	protected boolean isUnchanged(BackupFile3 local, BackupFile3 remote) {
		return MAPIMailChangeChecker.compareFiles(local, remote, backupSetEvent2);
	}

	public boolean isSkippedDrive(BackupFile backupfile) {
		return manager.isDAGType() ? checkEntry(backupfile, backupSet) : super.isSkippedDrive(backupfile);
	}

	/**
	 * DAG and server entries return whether the backup set includes their path. Mailbox or public
	 * folder database entries do so only when their path is a non-active or unknown-status
	 * database. Anything else returns false.
	 */
	public boolean checkEntry(BackupFile backupfile, BackupSet backupprofile) {
		String path = backupfile.getFullPath();
		if ("DAG_TYPE".equals(backupfile.getExtType()) || "SERVER_TYPE".equals(backupfile.getExtType()))
			return backupprofile.isPathIncluded(path);
		if ("MAILBOX_DATABASE_TYPE".equals(backupfile.getExtType()) || "PUBLIC_FOLDER_DATABASE_TYPE".equals(backupfile.getExtType()))
			if (isRemovableType(path))
				return backupprofile.isPathIncluded(path);
		return false;
	}

	/**
	 * Same two-list scan as the remote checker: the non-active list first, then the unknown-status
	 * list, matching the upload path exactly.
	 */
	public boolean isRemovableType(String path) {
		for (Iterator iterator = manager.getNonActiveDatabases().iterator(); iterator.hasNext();) {
			MSExchangePSManager.MailboxDatabaseNode node = (MSExchangePSManager.MailboxDatabaseNode) iterator.next();
			if (node.getUploadPath().equals(path))
				return true;
		}

		for (Iterator iterator1 = manager.getUnknownStatusDatabases().iterator(); iterator1.hasNext();) {
			MSExchangePSManager.MailboxDatabaseNode node = (MSExchangePSManager.MailboxDatabaseNode) iterator1
					.next();
			if (node.getUploadPath().equals(path))
				return true;
		}

		return false;
	}

	public void addNew(BackupFile3 backupfile3) {
		// The cast relies on the change tree being the MailboxChangeCollector passed to the
		// constructor.
		if (mailboxFilter.isMailboxEntry(backupfile3))
			((MailboxChangeCollector) changeTree).addNewMailbox(backupfile3);
		if (OnShallUploadWatcher.debugEnabled) {
			StringBuffer stringbuffer = (new StringBuffer()).append("NEW ").append(backupfile3.isFile() ? "File" : "Directory")
					.append(": ").append(backupfile3.getFullPath());
			BackupLogger.logDebug("MAPIMailChangeFile", "addToNew", stringbuffer.toString());
		}
		changeTree.queueNewFile(backupfile3);
	}

	public boolean addToDelete(BackupFile3 backupfile3) {
		// An excluded entry returns false before any mailbox bookkeeping, so the collector's
		// deleted list never holds it.
		if (isExcluded(backupfile3)) {
			if (OnShallUploadWatcher.debugEnabled) {
				StringBuffer stringbuffer = (new StringBuffer()).append("Skip DELETE: ").append(backupfile3.getFullPath());
				BackupLogger.logDebug("MAPIMailChangeFile", "addToDelete", stringbuffer.toString());
			}
			return false;
		}
		if (mailboxFilter.isMailboxEntry(backupfile3))
			((MailboxChangeCollector) changeTree).addDeletedMailbox(backupfile3);
		if (OnShallUploadWatcher.debugEnabled) {
			StringBuffer stringbuffer1 = (new StringBuffer()).append("DELETE ").append(backupfile3.isFile() ? "File" : "Directory")
					.append(": ").append(backupfile3.getFullPath());
			BackupLogger.logDebug("MAPIMailChangeFile", "addToDelete", stringbuffer1.toString());
		}
		// Only entries that pass the exclusion check reach the change tree's queue; true tells the
		// caller the deletion was taken.
		changeTree.queueLink(backupfile3);
		return true;
	}
}
