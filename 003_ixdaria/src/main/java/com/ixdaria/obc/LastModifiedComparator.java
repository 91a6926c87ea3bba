package com.ixdaria.obc;

import java.util.Comparator;

/**
 * Compares RestoreFile objects by their last modified time.
 */
final class LastModifiedComparator implements Comparator
{
	/**
	 * Compares its two RestoreFile arguments by last modified time.
	 * Returns 1 if the first is later, -1 if it is earlier, and 0 for the same time; a null comes first.
	 */
	public int compareLastModified(RestoreFile r1, RestoreFile r2)
	{
		if (r1 == null || r2 == null)
		{
			return r1 == r2 ? 0 : (r1 == null ? -1 : 1);
		}
		
		// Last modified times are held as strings and parsed as decimal longs; a non-numeric value
		// throws NumberFormatException.
		long time1 = Long.parseLong(r1.getLastModified());
		long time2 = Long.parseLong(r2.getLastModified());

		if (time2 < time1)
		{
			return 1;
		}
		else if (time1 < time2)
		{
			return -1;
		}
		return 0;
	}
	
	public int compare(Object o1, Object o2)
	{
		return compareLastModified((RestoreFile)o1, (RestoreFile)o2);
	}
}
