/*
 * Decides, for an Exchange mail backup against a remote backup database, which entries count as
 * changed, which are skipped, and what is queued as new or deleted. compareFiles treats two
 * entries as unchanged when the local entry is not a file, or when their names match and either
 * their last-modified strings match or the time check is waived. When the manager reports a DAG
 * setup, skip decisions go through checkEntry instead of the inherited rule. Mailbox entries are
 * also recorded by name in the change tree before being queued.
 */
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

public class MAPIMailChangeChecker extends BackupSetChangeFile {
	/**
	 * Supplies the DAG flag, the public folder activity state and the non-active and
	 * unknown-status database lists that the skip checks use.
	 */
	private MAPIExMessageBackupManager manager;
	/**
	 * Tells addNew and addToDelete whether an entry is a mailbox, so it is recorded by name in the
	 * change tree as well as queued.
	 */
	protected ExchangeQuotaCalculator mailboxFilter;

	public MAPIMailChangeChecker(AppConfig appconfig, BackupSet backupprofile, RemoteBdb remotebdb, BackupSetEvent backupsetevent,
			MapiMailBackupTask mapimailbackuptask, MAPIExMessageBackupManager mapiexmessagebackupmanager,
			ExchangeQuotaCalculator quotacalculator) {
		super(appconfig, backupprofile, remotebdb, backupsetevent, true, mapimailbackuptask);
		manager = mapiexmessagebackupmanager;
		mailboxFilter = quotacalculator;
	}

	/**
	 * Delegates to the static rule so that this class and the local-database delegate judge
	 * changes the same way.
	 */
	protected boolean isUnchanged(BackupFile3 local, BackupFile3 remote) {
		return MAPIMailChangeChecker.compareFiles(local, remote, backupSetEvent);
	}

	/**
	 * A null on either side counts as changed. A local entry that is not a file always counts as
	 * unchanged, so only file entries are compared by name and then by time.
	 */
	public static boolean compareFiles(BackupFile3 local, BackupFile3 remote, BackupSetEvent backupsetevent) {
		if (local == null || remote == null)
			return false;
		if (!local.isFile())
			return true;
		String localName = local.getName();
		String remoteName = remote.getName();
		if (!localName.equals(remoteName)) {
			if (MAPIConstants.a)
				System.out.println((new StringBuffer()).append("[MAPIMailChangeFile][").append(local.getDisplayName())
						.append("] Not equal. sLocalName: ").append(localName).append(" sRemoteName: ").append(remoteName).toString());
			return false;
		}
		String localLastModified = local.getLastModified();
		String remoteLastModified = remote.getLastModified();
		// Time is compared unless the remote time is null or empty and the local item type is
		// IPM.Note. Example: with remote time "" and type IPM.Note, checkTime is false, so a note
		// whose name matches counts as unchanged. With the same remote time and any other type,
		// checkTime is true and the strings are compared.
		boolean checkTime = (remoteLastModified != null && !"".equals(remoteLastModified)) || !"IPM.Note".equals(local.getExtType());
		if (checkTime && !localLastModified.equals(remoteLastModified)) {
			if (MAPIConstants.a)
				System.out.println((new StringBuffer()).append("[MAPIMailChangeFile][").append(local.getDisplayName())
						.append("] Not equal. sLocalLastModified: ").append(localLastModified).append(" sRemoteLastModified: ").append(remoteLastModified)
						.toString());
			return false;
		}
		if (MAPIConstants.a)
			System.out.println((new StringBuffer()).append("[MAPIMailChangeFile][").append(local.getDisplayName())
					.append("] Same.").toString());
		return true;
	}

	public boolean isSkippedDrive(BackupFile backupfile) {
		// With a DAG setup, the inherited skip rule is replaced by checkEntry; otherwise the
		// superclass decides.
		return manager.isDAGType() ? checkEntry(backupfile, backupSet) : super.isSkippedDrive(backupfile);
	}

	/**
	 * DAG and server entries return whether the backup set includes their path. A mailbox database
	 * entry does so only if its path is a non-active or unknown-status database. Any other entry
	 * does so only if it is a public folder that the manager reports as not active. Everything
	 * else returns false.
	 */
	public boolean checkEntry(BackupFile backupfile, BackupSet backupprofile) {
		String path = backupfile.getFullPath();
		if ("DAG_TYPE".equals(backupfile.getExtType()) || "SERVER_TYPE".equals(backupfile.getExtType()))
			return backupprofile.isPathIncluded(path);
		if ("MAILBOX_DATABASE_TYPE".equals(backupfile.getExtType())) {
			if (isRemovableType(path))
				return backupprofile.isPathIncluded(path);
		} else if (MAPIExMessageBackupManager.isPublicFolder(path, backupfile.isDir()) && manager.isPublicFolderNotActive(path))
			return backupprofile.isPathIncluded(path);
		return false;
	}

	/**
	 * Compares the path with each database's upload path, first in the non-active list and then in
	 * the unknown-status list. It returns true on the first exact match and false if there is
	 * none.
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
		// The cast requires the change tree handed to the superclass to be a MapiMailBackupTask;
		// otherwise it throws ClassCastException.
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
		// Excluded entries are neither recorded nor queued, and the caller is told false.
		if (isExcluded(backupfile3)) {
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
		// Deletions are queued through queueLink rather than as new files; true reports that the
		// entry was accepted.
		changeTree.queueLink(backupfile3);
		return true;
	}
}
