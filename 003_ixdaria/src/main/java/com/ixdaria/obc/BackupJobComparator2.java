/*
 * Orders BackupFile objects by backup job text, ascending; a null on either side compares as
 * equal.
 */
package com.ixdaria.obc;

final class BackupJobComparator2 implements java.util.Comparator
{
	public int compare(Object objLeft,Object objRight)
	{
		if (objLeft==null || objRight==null)
		{
			return 0;
		}
		BackupFile bfLeft=(BackupFile)objLeft;
		BackupFile bfRight=(BackupFile)objRight;

		return bfLeft.getBackupJob().compareTo(bfRight.getBackupJob());
	}
}
