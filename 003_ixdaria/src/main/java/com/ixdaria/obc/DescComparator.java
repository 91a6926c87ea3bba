package com.ixdaria.obc;

import java.util.Comparator;

/**
 * Orders backup files by full path descending; the versions of one path come newest job first.
 */
public class DescComparator implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		BackupFile b1 = (BackupFile) o1;
		BackupFile b2 = (BackupFile) o2;
		int c = String.valueOf(b2.getFullPath()).compareTo(String.valueOf(b1.getFullPath()));
		if(c != 0) return c;
		c = Long.compare(b2.backupJobCode, b1.backupJobCode);
		return c != 0 ? c : b1.getTypeCode() - b2.getTypeCode();
	}
}
