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
	public int compare(Object arg0, Object arg1)
	{
		String l0 = arg0.toString();
		String l1 = arg1.toString();

		// sort descending
		return l1.compareToIgnoreCase(l0);

	} // compare

} // end of ReverseCaseInsensitiveComparator
