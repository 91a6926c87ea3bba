package com.ixdaria.obc;

import com.ixdaria.afc.util.DebugUtil;

import java.util.Comparator;
import java.util.Date;

/**
 * Compares RestoreFile's by BackupJob date.
 */
final class BackupJobDateComparator implements Comparator
{
	/**
	 * Compares its two RestoreFile arguments by backup job date.
	 * Returns 1 if the first is later, -1 if it is earlier, and 0 if the dates are equal or either is null.
	 * Current job has the greatest value.
	 */
	public int compareByJobDate(RestoreFile r1, RestoreFile r2)
	{
		if (r1 == null || r2 == null)
		{
			return 0;
		}

		String s1 = r1.getBackupJob();
		String s2 = r2.getBackupJob();
		// "Current" is matched ignoring case and sorts after every dated job; when both or neither
		// are current, the dates decide.
		if ("Current".toLowerCase().equals(s1.toLowerCase()) &&
			!"Current".toLowerCase().equals(s2.toLowerCase()))
		{
			return 1;
		}
		else if (!"Current".toLowerCase().equals(s1.toLowerCase()) &&
			"Current".toLowerCase().equals(s2.toLowerCase()))
		{
			return -1;
		}

		// Every other job name must follow this pattern, e.g. "2001-12-27-11-01-29".
		Date d1 = DebugUtil.parseDate(s1, "yyyy-MM-dd-HH-mm-ss");
		Date d2 = DebugUtil.parseDate(s2, "yyyy-MM-dd-HH-mm-ss");
		if (d2.getTime() < d1.getTime())
		{
			return 1;
		}
		else if (d1.getTime() < d2.getTime())
		{
			return -1;
		}
		return 0;
	}

	/**
	 * Compares its two RestoreFile arguments for order.
	 * Both must be RestoreFile instances.
	 */
	public int compare(Object object1, Object object2)
	{
		return compareByJobDate((RestoreFile)object1, (RestoreFile)object2);
	}
}
