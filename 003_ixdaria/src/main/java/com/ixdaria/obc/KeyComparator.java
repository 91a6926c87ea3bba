package com.ixdaria.obc;

import java.util.Comparator;

/**
 * Orders the keys (Key2) of a table held in memory.
 */
public class KeyComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		if (o1 == null)
		{
			return o2 == null ? 0 : -1;
		}
		if (o2 == null)
		{
			return 1;
		}
		return ((Key2) o1).compareTo(o2);
	}
}
