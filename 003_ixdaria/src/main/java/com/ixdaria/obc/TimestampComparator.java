/*
 * Orders TimestampedName entries newest first, treating a null on either side as equal.
 */
package com.ixdaria.obc;

import java.util.Comparator;

final class TimestampComparator implements Comparator
{
	public int compare(Object left, Object right)
	{
		if (left == null || right == null) return 0;

		TimestampedName l = (TimestampedName)left;

		TimestampedName r = (TimestampedName)right;

		// Returns 1 when the right entry is newer, e.g. left 5 and right 9 gives 1, so 9 sorts
		// ahead of 5.
		return r.getTimestamp() > l.getTimestamp() ? 1 : (r.getTimestamp() < l.getTimestamp() ? -1 : 0);
	}
}
