/*
 * Orders strings in descending order ignoring case, so "b" sorts before "A"; a null on either side
 * compares as equal.
 */
package com.ixdaria.obcs;

import java.util.Comparator;

class ReverseStringComparator implements Comparator
{
	private final Retention retention;
	
	ReverseStringComparator(Retention retention)
	{
		this.retention = retention;
	}

	public int compare(Object o1, Object o2)
	{
		if ((o1 == null) || (o2 == null))
		{
			return 0;
		}
		String s1 = (String)o1;
		String s2 = (String)o2;
		return (s2.compareToIgnoreCase(s1));
	}
}
