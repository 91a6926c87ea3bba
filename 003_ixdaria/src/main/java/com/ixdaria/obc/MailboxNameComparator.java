package com.ixdaria.obc;

import java.util.Comparator;

class MailboxNameComparator implements Comparator {
	private final MailboxChangeCollector owner;

	MailboxNameComparator(MailboxChangeCollector mailboxchangecollector) {
		owner = mailboxchangecollector;
	}

	/**
	 * Either argument null compares as equal. Otherwise both must be Strings, compared
	 * lexicographically.
	 */
	public int compare(Object obj, Object obj1) {
		if (obj == null || obj1 == null)
			return 0;
		else
			return ((String) obj).compareTo((String) obj1);
	}
}
