package com.ixdaria.obc;

import java.util.Comparator;

/**
 * To sort the pairs by their first value in descending order.
 */
final class ReverseNameComparator implements Comparator
{

	/**
	 * Descending by first value, ignoring case, so "b" sorts before "a". A null on either side
	 * compares as equal.
	 */
	public int compareNames(PairEntry2 o1, PairEntry2 o2)
	{

		if ((o1 == null) || (o2 == null))
		{
			return 0;
		}
		String s1 = o1.getFirst(), s2 = o2.getFirst();
		return s2.compareToIgnoreCase(s1);
	}

	public int compare(Object o1, Object o2)
	{
		return compareNames((PairEntry2) o1, (PairEntry2) o2);
	}

}
