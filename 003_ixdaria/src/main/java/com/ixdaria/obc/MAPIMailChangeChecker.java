package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MAPIConstants;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MSExchangePSManager;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.bset.file.BackupSetChangeFile;
import com.ixdaria.obc.core.bset.file.RemoteBdb;

import java.util.Iterator;

/**
 * Change detection for MAPI mail. Mailbox-level additions and removals are also reported to the
 * backup task for its totals.
 */
public class MAPIMailChangeChecker extends BackupSetChangeFile {
	private MAPIExMessageBackupManager manager;
	protected ExchangeQuotaCalculator mailboxFilter;

	public MAPIMailChangeChecker(AppConfig appconfig, BackupSet backupprofile, RemoteBdb remotebdb, BackupSetEvent backupsetevent,
			MapiMailBackupTask mapimailbackuptask, MAPIExMessageBackupManager mapiexmessagebackupmanager,
			ExchangeQuotaCalculator quotacalculator) {
		super(appconfig, backupprofile, remotebdb, backupsetevent, true, mapimailbackuptask);
		manager = mapiexmessagebackupmanager;
		mailboxFilter = quotacalculator;
	}

	protected boolean isUnchanged(BackupFile3 backupfile3, BackupFile3 backupfile3_1) {
		return MAPIMailChangeChecker.compareFiles(backupfile3, backupfile3_1, backupSetEvent);
	}

	/**
	 * Returns true when the entry counts as unchanged. Either side null counts as changed, and a
	 * directory always counts as unchanged. For a file, the names must match, and then the
	 * last-modified values must match. The time check is skipped only when the remote value is
	 * null or empty and the local type is IPM.Note. For example, a note with remote lastModified
	 * "" and the same name counts as unchanged.
	 */
	public static boolean compareFiles(BackupFile3 backupfile3, BackupFile3 backupfile3_1, BackupSetEvent backupsetevent) {
		if (backupfile3 == null || backupfile3_1 == null)
			return false;
		if (!backupfile3.isFile())
			return true;
		String s = backupfile3.getName();
		String s1 = backupfile3_1.getName();
		if (!s.equals(s1)) {
			if (MAPIConstants.a)
				System.out.println((new StringBuffer()).append("[MAPIMailChangeFile][").append(backupfile3.getDisplayName())
						.append("] Not equal. sLocalName: ").append(s).append(" sRemoteName: ").append(s1).toString());
			return false;
		}
		String s2 = backupfile3.getLastModified();
		String s3 = backupfile3_1.getLastModified();
		boolean flag = (s3 != null && !"".equals(s3)) || !"IPM.Note".equals(backupfile3.getExtType());
		if (flag && !s2.equals(s3)) {
			if (MAPIConstants.a)
				System.out.println((new StringBuffer()).append("[MAPIMailChangeFile][").append(backupfile3.getDisplayName())
						.append("] Not equal. sLocalLastModified: ").append(s2).append(" sRemoteLastModified: ").append(s3)
						.toString());
			return false;
		}
		if (MAPIConstants.a)
			System.out.println((new StringBuffer()).append("[MAPIMailChangeFile][").append(backupfile3.getDisplayName())
					.append("] Same.").toString());
		return true;
	}

	public boolean isSkippedDrive(BackupFile backupfile) {
		// In DAG mode the skip decision comes only from checkEntry.
		return manager.isDAGType() ? checkEntry(backupfile, backupSet) : super.isSkippedDrive(backupfile);
	}

	/**
	 * DAG and server entries, mailbox databases that are non-active or of unknown status, and
	 * inactive public folders defer to the profile's include rule. Everything else returns false.
	 */
	public boolean checkEntry(BackupFile backupfile, BackupSet backupprofile) {
		String s = backupfile.getFullPath();
		if ("DAG_TYPE".equals(backupfile.getExtType()) || "SERVER_TYPE".equals(backupfile.getExtType()))
			return backupprofile.isPathIncluded(s);
		if ("MAILBOX_DATABASE_TYPE".equals(backupfile.getExtType())) {
			if (isRemovableType(s))
				return backupprofile.isPathIncluded(s);
		} else if (MAPIExMessageBackupManager.isPublicFolder(s, backupfile.isDir()) && manager.isPublicFolderNotActive(s))
			return backupprofile.isPathIncluded(s);
		return false;
	}

	/**
	 * Exact path match against the upload paths of non-active databases first, then unknown-status
	 * ones.
	 */
	public boolean isRemovableType(String s) {
		for (Iterator iterator = manager.getNonActiveDatabases().iterator(); iterator.hasNext();) {
			MSExchangePSManager.MailboxDatabaseNode msexchangepsmanager$mailboxdatabasenode = (MSExchangePSManager.MailboxDatabaseNode) iterator.next();
			if (msexchangepsmanager$mailboxdatabasenode.getUploadPath().equals(s))
				return true;
		}

		for (Iterator iterator1 = manager.getUnknownStatusDatabases().iterator(); iterator1.hasNext();) {
			MSExchangePSManager.MailboxDatabaseNode msexchangepsmanager$mailboxdatabasenode1 = (MSExchangePSManager.MailboxDatabaseNode) iterator1
					.next();
			if (msexchangepsmanager$mailboxdatabasenode1.getUploadPath().equals(s))
				return true;
		}

		return false;
	}

	public void addNew(BackupFile3 backupfile3) {
		if (mailboxFilter.isMailboxEntry(backupfile3))
			((MapiMailBackupTask) changeTree).addNewMailbox(backupfile3);
		if (OnShallUploadWatcher.debugEnabled) {
			StringBuffer stringbuffer = (new StringBuffer()).append("NEW ").append(backupfile3.isFile() ? "File" : "Directory")
					.append(": ").append(backupfile3.getFullPath());
			BackupLogger.logDebug("MAPIMailChangeFile", "addToNew", stringbuffer.toString());
		}
		changeTree.queueNewFile(backupfile3);
	}

	public boolean addToDelete(BackupFile3 backupfile3) {
		// Excluded entries stay in the tree, are not counted as deleted mailboxes, and report
		// false.
		if (isExcluded((BackupFile) backupfile3)) {
			if (OnShallUploadWatcher.debugEnabled) {
				StringBuffer stringbuffer = (new StringBuffer()).append("Skip DELETE: ").append(backupfile3.getFullPath());
				BackupLogger.logDebug("MAPIMailChangeFile", "addToDelete", stringbuffer.toString());
			}
			return false;
		}
		if (mailboxFilter.isMailboxEntry(backupfile3))
			((MapiMailBackupTask) changeTree).addDeletedMailbox(backupfile3);
		if (OnShallUploadWatcher.debugEnabled) {
			StringBuffer stringbuffer1 = (new StringBuffer()).append("DELETE ").append(backupfile3.isFile() ? "File" : "Directory")
					.append(": ").append(backupfile3.getFullPath());
			BackupLogger.logDebug("MAPIMailChangeFile", "addToDelete", stringbuffer1.toString());
		}
		changeTree.queueLink(backupfile3);
		return true;
	}
}
