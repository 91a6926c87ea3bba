package com.ixdaria.obc.ui;

import java.util.Comparator;

/**
 * A descending, case-insensitive comparator operating on the string form of items.<br>
 * <br>
 */
final class ReverseCaseInsensitiveComparator implements Comparator
{

	/**
	 * The arguments are compared in reverse order to sort descending; a null item throws on
	 * toString().
	 */
	public int compare(Object o1, Object o2)
	{
		String l0 = o1.toString();
		String l1 = o2.toString();

		// sort descending
		return l1.compareToIgnoreCase(l0);

	} // compare

} // end of ReverseCaseInsensitiveComparator
