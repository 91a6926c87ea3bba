package com.ixdaria.obc;

import java.util.Comparator;

/**
 * To sort the files/folders entry putting folders first and then files, each by full path.
 */
final class FileFirstComparator implements Comparator
{
	/**
	 * Folders come before files, then entries sort by full path ignoring case. A null on either
	 * side compares as equal.
	 */
	public int compareEntries(RestoreFile o1, RestoreFile o2)
	{
		if ((o1 == null) || (o2 == null))
		{
			return 0;
		}
		else if (o1.isFile())
		{
			if (!o2.isFile())
			{
				return 1;
			}
		}
		else if (o2.isFile())
		{
			return -1;
		}
		return o1.getFullPath().compareToIgnoreCase(o2.getFullPath());
	}

	public int compare(Object o1, Object o2)
	{
		return compareEntries((RestoreFile) o1, (RestoreFile) o2);
	}

}
