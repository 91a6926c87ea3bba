/*
 * Compares two objects as strings, treating any null argument as equal.
 */
package com.ixdaria.obc;

import java.util.Comparator;

final class StringComparator2 implements Comparator {
	public int compare(Object o1, Object o2) {
		if (o1 != null && o2 != null)
			return ((String)o1).compareTo((String)o2);
		return 0;
	}
}
