package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.obc.core.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The account's mailbox quota for an Exchange mail (MAPI) set: the selected mailboxes, in the
 * order the server lists them, up to the quota are backed up; the ones past it wait.
 */
public class ExchangeQuotaCalculator
{
	private final int quota;
	private final ArrayList selectedMailboxes;
	private final ArrayList existingMailboxes = new ArrayList();
	private final ArrayList pendingMailboxes = new ArrayList();
	private final ArrayList mailboxPaths = new ArrayList();

	public ExchangeQuotaCalculator(AppConfig appConfig, BackupSet backupSet, MAPIExMessageBackupManager manager)
	{
		quota = appConfig.getBackupSetList().getExchangeMailboxQuota();
		selectedMailboxes = backupSet.selectMapiUsers(manager);
		for (Iterator it = selectedMailboxes.iterator(); it.hasNext();)
		{
			MAPINodes.MAPIUserNode node = (MAPINodes.MAPIUserNode) it.next();
			mailboxPaths.add(node.getPath());
			BackupSkipResult mailbox = new BackupSkipResult(node.getName(), node.getDisplayName());
			(existingMailboxes.size() < quota ? existingMailboxes : pendingMailboxes).add(mailbox);
		}
	}

	/** The selected mailboxes within the quota. */
	public ArrayList getExistingMailboxes()
	{
		return existingMailboxes;
	}

	/** The selected mailboxes past the quota. */
	public ArrayList getPendingMailboxes()
	{
		return pendingMailboxes;
	}

	/** The same mailboxes within the quota, as the local copy lists them. */
	public ArrayList getLocalCopiedItems()
	{
		ArrayList items = new ArrayList();
		for (Iterator it = existingMailboxes.iterator(); it.hasNext();)
		{
			BackupSkipResult mailbox = (BackupSkipResult) it.next();
			items.add(new BackupSetHelper(mailbox.getName(), mailbox.getDisplayName()));
		}
		return items;
	}

	public int getMailboxCount()
	{
		return selectedMailboxes.size();
	}

	/** Mailboxes the quota still allows after the ones within it. */
	public long getRemainingQuota()
	{
		return quota - existingMailboxes.size();
	}

	/** The mailboxes that ask for more quota. */
	public ArrayList getExchangeItems()
	{
		return pendingMailboxes;
	}

	/** Whether a backed-up entry is a selected mailbox itself (not a folder or mail in it). */
	public boolean isMailboxEntry(BackupFile entry)
	{
		return entry.isDir() && mailboxPaths.contains(entry.getFullPath());
	}
}
