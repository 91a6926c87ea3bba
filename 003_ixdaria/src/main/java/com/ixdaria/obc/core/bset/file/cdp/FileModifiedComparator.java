/*
 * Orders File objects by last-modified time, oldest first; a null argument or equal times compare
 * as 0.
 */
package com.ixdaria.obc.core.bset.file.cdp;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		if (o1 == null || o2 == null)
		{
			return 0;
		}
		File f1 = (File) o1;
		File f2 = (File) o2;
		if (f1.lastModified() == f2.lastModified())
		{
			return 0;
		}
		return f1.lastModified() > f2.lastModified() ? 1 : -1;
	}
}
