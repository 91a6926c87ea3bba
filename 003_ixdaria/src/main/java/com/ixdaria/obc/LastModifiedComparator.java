package com.ixdaria.obc;

import java.util.Comparator;

/**
 * Compares RestoreFile objects by their last modified time.
 */
final class LastModifiedComparator implements Comparator
{
	/**
	 * Compares its two RestoreFile arguments by last modified time.
	 * Returns 1 if the first is later, -1 otherwise, and 0 if either is null.
	 */
	public int compareLastModified(RestoreFile r1, RestoreFile r2)
	{
		if (r1 == null || r2 == null)
		{
			return 0;
		}
		
		// Last modified times are held as strings and parsed as decimal longs; a non-numeric value
		// throws NumberFormatException.
		long s1 = Long.parseLong(r1.getLastModified());
		long s2 = Long.parseLong(r2.getLastModified());

		if (s2 < s1)
		{
			return 1;
		}
		else
		{
			return -1;
		}		
	}
	
	public int compare(Object obj1, Object obj2)
	{
		return compareLastModified((RestoreFile)obj1, (RestoreFile)obj2);
	}
}
