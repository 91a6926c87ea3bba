/*
 * Orders delete entries by ascending index, for sorting a list of them.
 */
package com.ixdaria.obc;

import java.util.Comparator;

final class DeleteEntryComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		// A null on either side compares as equal instead of throwing.
		if (o1 == null || o2 == null)
		{ return 0; }

		DeleteEntry entry1 = (DeleteEntry)o1;
		DeleteEntry entry2 = (DeleteEntry)o2;

		if (entry1.getIndex() > entry2.getIndex())
		{
			return 1;
		}

		if (entry1.getIndex() < entry2.getIndex())
		{
			return -1;
		}

		// equal indexes give 0
		return 0;

	}

}
