/*
 * Local backup task that also tracks mailbox-level changes. The mail change delegate adds new and
 * deleted mailboxes by decoded name, and the existing mailboxes come from the quota calculator at
 * construction. logTotals writes a count and then the display names for each of the three mailbox
 * lists, followed by mail and folder counts from the task's statistics.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public class MailboxChangeCollector extends LocalBackupTask {
	protected Comparator comparator = new MailboxNameComparator(this);
	private ArrayList newMailboxes = new ArrayList();
	private ArrayList deletedMailboxes = new ArrayList();
	private ArrayList existingMailboxes = new ArrayList();

	public MailboxChangeCollector(ChangeFileInputBackupSet changefileinputbackupset, AppConfig appconfig,
			BackupSet backupprofile, String hostId, BackupSetEvent backupsetevent, String backupSetId, boolean localBackup,
			MAPIExMessageBackupManager mapiexmessagebackupmanager, ExchangeQuotaCalculator exchangequotacalculator) {
		super(changefileinputbackupset, appconfig, backupprofile, hostId, backupsetevent, backupSetId, localBackup, mapiexmessagebackupmanager, null);
		// Replaces the initial empty list with the calculator's locally copied items; logTotals
		// casts each of them to BackupSetHelper.
		existingMailboxes = exchangequotacalculator.getLocalCopiedItems();
	}

	/**
	 * Does nothing once the task is stopped. The lists are logged in order: existing, new,
	 * deleted. Each list gives one count line, then one line per entry's display name.
	 */
	public void logTotals() {
		if (stopped)
			return;
		String label = resources.getMessage("BS_EXIST_MAILBOX");
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append(label).append(" = ").append(existingMailboxes.size());
		logBackupEvent(stringbuffer.toString());
		BackupSetHelper backupsethelper;
		// The loop's update clause logs the entry cast in its body, so each element is logged
		// exactly once per pass.
		for (Iterator iterator = existingMailboxes.iterator(); iterator.hasNext(); logBackupEvent(backupsethelper.getDisplayName()))
			backupsethelper = (BackupSetHelper) iterator.next();

		logCountMessage("MAIL_NEW_MAILBOX", newMailboxes.size());
		BackupSetHelper backupsethelper1;
		for (Iterator iterator1 = newMailboxes.iterator(); iterator1.hasNext(); logBackupEvent(backupsethelper1.getDisplayName()))
			backupsethelper1 = (BackupSetHelper) iterator1.next();

		logCountMessage("MAIL_DELETE_MAILBOX", deletedMailboxes.size());
		BackupSetHelper backupsethelper2;
		for (Iterator iterator2 = deletedMailboxes.iterator(); iterator2.hasNext(); logBackupEvent(backupsethelper2.getDisplayName()))
			backupsethelper2 = (BackupSetHelper) iterator2.next();

		logCountMessage("BS_NEW_DIRECTORY_TOTAL", statistics.getDeletedDirCount());
		logCountMessage("MAIL_NEW_MAIL", statistics.getNewFileCount());
		logCountMessage("MAIL_UPDATE_MAIL", statistics.getUpdatedFileCount());
		logCountMessage("BS_UPDATED_MAIL_PROPERTY_TOTAL", statistics.getMovedFileCount());
		logCountMessage("BS_DELETE_DIRECTORY_TOTAL", statistics.getUpdatedDirCount());
		logCountMessage("MAIL_DELETE_MAIL", statistics.getDeletedFileCount());
	}

	public void addNewMailbox(BackupFile3 backupfile3) {
		// The stored name is the URL-decoded entry name, paired with the entry's display name.
		String s = new String(UrlEncoder.decode(backupfile3.getName()));
		newMailboxes.add(new BackupSetHelper(s, backupfile3.getDisplayName()));
	}

	public void addDeletedMailbox(BackupFile3 backupfile3) {
		String s = new String(UrlEncoder.decode(backupfile3.getName()));
		deletedMailboxes.add(new BackupSetHelper(s, backupfile3.getDisplayName()));
	}
}
