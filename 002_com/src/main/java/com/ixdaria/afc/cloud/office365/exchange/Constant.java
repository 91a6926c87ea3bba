package com.ixdaria.afc.cloud.office365.exchange;

/**
 * Constants of Exchange Online mailboxes.
 */
public interface Constant
{
	/**
	 * The standard folders of a mailbox.
	 */
	public enum ExchangeStandardFolder
	{
		INBOX,
		DRAFTS,
		SENT_ITEMS,
		OUTBOX,
		DELETED_ITEMS,
		JUNK_EMAIL,
		CALENDAR,
		CONTACTS,
		TASKS,
		NOTES,
		POST
	}
}
