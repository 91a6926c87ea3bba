package com.ixdaria.afc.adt;

import java.util.Comparator;

/**
 * Orders strings alphabetically, ignoring case first, then by case; null first.
 */
public class StringComparator implements Comparator<String>
{
	public static final StringComparator INSTANCE = new StringComparator();

	@Override
	public int compare(String a, String b)
	{
		if (a == null || b == null)
			return a == b ? 0 : (a == null ? -1 : 1);
		int c = a.compareToIgnoreCase(b);
		return c != 0 ? c : a.compareTo(b);
	}
}
