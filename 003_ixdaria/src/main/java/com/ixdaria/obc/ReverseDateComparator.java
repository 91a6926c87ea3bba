/*
 * Orders NameEntry items by name, ignoring case, in reverse, so fixed-width yyyy-MM-dd names sort
 * newest first; a null on either side counts as equal.
 */
package com.ixdaria.obc;

import java.util.Comparator;

/**
 * To sort the dates in descending order.
 */
final class ReverseDateComparator implements Comparator
{

	public int compareDates(NameEntry o1, NameEntry o2)
	{
		if ((o1 == null) || (o2 == null))
		{
			return 0;
		}
		String s1 = o1.getName(), s2 = o2.getName();
		return s2.compareToIgnoreCase(s1);
	}

	public int compare(Object o1, Object o2)
	{
		return compareDates((NameEntry) o1, (NameEntry) o2);
	}

}
