package com.ixdaria.obc;

import java.util.Comparator;

/**
 * Orders key/value entries (KeyValueEntry) by their keys; null keys first.
 */
public class LoginFrameOpener implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		Comparable k1 = o1 == null ? null : ((KeyValueEntry) o1).getKey();
		Comparable k2 = o2 == null ? null : ((KeyValueEntry) o2).getKey();
		if (k1 == null)
		{
			return k2 == null ? 0 : -1;
		}
		if (k2 == null)
		{
			return 1;
		}
		return k1.compareTo(k2);
	}
}
