/*
 * Orders mailbox names in String natural order. A null on either side compares as equal, and a
 * non-String argument fails the cast.
 */
package com.ixdaria.obc;

import java.util.Comparator;

class MailboxNameComparator implements Comparator {
	private final MailboxChangeCollector owner;

	MailboxNameComparator(MailboxChangeCollector mailboxchangecollector) {
		owner = mailboxchangecollector;
	}

	public int compare(Object o1, Object o2) {
		if (o1 == null || o2 == null)
			return 0;
		else
			return ((String) o1).compareTo((String) o2);
	}
}
