/*
 * Builds backup requests for MAPI mail. It supplies mail-specific RPC classes, loaded by name on
 * first use and cached in static fields. During a run it collects new and deleted mailboxes;
 * logTotals then combines them with the existing and pending lists from the quota calculator to
 * log a summary. Mailbox names are URL-decoded before they are stored.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

import java.util.ArrayList;
import java.util.Comparator;

public class MapiMailBackupTask extends RequestGenerator  
{
	protected static final Comparator stringComparator = new StringComparator2();
	private ArrayList newMailboxes = new ArrayList();
	private ArrayList deletedMailboxes = new ArrayList();
	private ArrayList existingMailboxes = new ArrayList();
	private ArrayList pendingMailboxes = new ArrayList();
	private int remainingMailboxCount = 0;
	
	public MapiMailBackupTask(BackupSetEvent bsEvent, BackupSet profile, String strLogFullPath, BackupOptions options, AppConfig config, String loginName, MAPIExMessageBackupManager mxBackupMgr, ExchangeQuotaCalculator quotaCalculator)
	{
		super(bsEvent, profile, strLogFullPath, options, config, loginName, false, mxBackupMgr);
		
		existingMailboxes = quotaCalculator.getExistingMailboxes();
		pendingMailboxes = quotaCalculator.getPendingMailboxes();
		// Example: 10 mailboxes with 3 pending gives a remaining count of 7.
		remainingMailboxCount = quotaCalculator.getMailboxCount() - pendingMailboxes.size();
	}
	
	static Class newMailClass, updatedMailClass, deletedMailClass, copyMailClass, movedMailClass, updateHeaderMailClass;
	
	public Class getNewFileClass()
	{
		// The first call loads and caches the class, and later calls reuse the static field; the
		// getters below follow the same pattern.
		return (newMailClass == null) ? (newMailClass = loadClass("com.ixdaria.obc.core.bset.rpc.NewFile$MAPIMail")) : newMailClass;
	}
	public Class getUpdatedFileClass()
	{
		return (updatedMailClass == null) ? (updatedMailClass = loadClass("com.ixdaria.obc.core.bset.rpc.UpdatedFile$MAPIMail")) : updatedMailClass;
	}
	public Class getDeletedFileClass()
	{
		return (deletedMailClass == null) ? (deletedMailClass = loadClass("com.ixdaria.obc.core.bset.rpc.DeletedFile$MAPIMail")) : deletedMailClass;
	}
	public Class getCopyFileClass()
	{
		return (copyMailClass == null) ? (copyMailClass = loadClass("com.ixdaria.obc.core.bset.rpc.CopyFile$MAPIMail")) : copyMailClass;
	}
	public Class getMovedFileClass()
	{
		return (movedMailClass == null) ? (movedMailClass = loadClass("com.ixdaria.obc.core.bset.rpc.MovedFile$MAPIMail")) : movedMailClass;
	}
	public Class getUpdateHeaderClass()
	{
		return (updateHeaderMailClass == null) ? (updateHeaderMailClass = loadClass("com.ixdaria.obc.core.bset.rpc.UpdateHeader$MAPIMail")) : updateHeaderMailClass;
	}
	
	public void logTotals() {
	 	if (stopped)
	 		return;

		logCountMessage("BS_NO_OF_MAILBOX_REMAIN", remainingMailboxCount);
		
		ArrayList pendingMailboxesToFind = new ArrayList();

		// Pending mailboxes already reported as new are left out of the existing listing.
		for (BackupSkipResult pendingMailbox: (ArrayList<BackupSkipResult>)pendingMailboxes) {
			if (!newMailboxes.contains(pendingMailbox)) {
				pendingMailboxesToFind.add(pendingMailbox);
			}
		}

		// Mailbox in Exist List intersects with New List
		for (BackupSkipResult existingMailbox: (ArrayList<BackupSkipResult>)existingMailboxes) {
			// Drops the first new entry whose name matches an existing mailbox, ignoring case.
			// This shortens newMailboxes in place, so a later call sees the reduced list.
			for (int j = 0; j < newMailboxes.size(); j++) {
				if (((BackupSkipResult)newMailboxes.get(j)).getName().equalsIgnoreCase(existingMailbox.getName())) {
					newMailboxes.remove(j);
					break;
				}
			}
		}
		
		String msg = resources.getMessage("BS_EXIST_MAILBOX");
		
		// Example: 2 existing mailboxes plus 3 pending, one of which is new, gives 2 + 2 = 4.
		logBackupEvent(msg + " " + (existingMailboxes.size() + pendingMailboxesToFind.size()));
	 	
		for (BackupSkipResult existingMailbox: (ArrayList<BackupSkipResult>)existingMailboxes) {
			logBackupEvent(existingMailbox.getDisplayName());
		}
		for (BackupSkipResult pendingMailbox: (ArrayList<BackupSkipResult>)pendingMailboxesToFind) {
			logBackupEvent(pendingMailbox.getDisplayName());
		}

		logCountMessage("MAIL_NEW_MAILBOX", newMailboxes.size());
		for (BackupSkipResult newMailbox: (ArrayList<BackupSkipResult>)newMailboxes) {
			logBackupEvent(newMailbox.getDisplayName());
		}
		logCountMessage("MAIL_DELETE_MAILBOX", deletedMailboxes.size());
		for (BackupSkipResult deletedMailbox: (ArrayList<BackupSkipResult>)deletedMailboxes) {
			logBackupEvent(deletedMailbox.getDisplayName());
		}

		logCountMessage("BS_NEW_DIRECTORY_TOTAL", statistics.getDeletedDirCount());
		logCountMessage("MAIL_NEW_MAIL", statistics.getNewFileCount());
		logCountMessage("MAIL_UPDATE_MAIL", statistics.getUpdatedFileCount());
		logCountMessage("BS_UPDATED_MAIL_PROPERTY_TOTAL", statistics.getMovedFileCount());
		logCountMessage("BS_DELETE_DIRECTORY_TOTAL", statistics.getUpdatedDirCount());
		logCountMessage("MAIL_DELETE_MAIL", statistics.getDeletedFileCount());
	}
	
	public void addNewMailbox(BackupFile3 bf3)
	{
		// Stores the decoded URL form of the item name along with its display name.
		String backupUrl = new String(UrlEncoder.decode(bf3.getName()));
		
		newMailboxes.add(new BackupSkipResult(backupUrl, bf3.getDisplayName()));
	}
	
	public void addDeletedMailbox(BackupFile3 bf3)
	{
		String backupUrl = new String(UrlEncoder.decode(bf3.getName()));
		
		deletedMailboxes.add(new BackupSkipResult(backupUrl, bf3.getDisplayName()));
	}
	
	static Class loadClass(String cl)
	{
		try
		{
			return Class.forName(cl);
		}catch(ClassNotFoundException e)
		{
			// Rethrows a missing class as an Error that keeps the original exception as its cause,
			// so callers do not need a checked handler.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
