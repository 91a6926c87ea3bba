/*
 * Orders BackupFile objects by name, then by backup job text in reverse, so among equal names the
 * greater job text comes first; a null on either side compares as equal.
 */
package com.ixdaria.obc;

final class BackupFileNameComparator implements java.util.Comparator
{
	public int compare(Object objLeft,Object objRight)
	{
		if (objLeft==null || objRight==null)
		{
			return 0;
		}
		BackupFile bfLeft=(BackupFile)objLeft;
		BackupFile bfRight=(BackupFile)objRight;

		int nRet=bfLeft.getName().compareTo(bfRight.getName());
		if (nRet!=0)
		{
			return nRet;
		}
		nRet=bfRight.getBackupJob().compareTo(bfLeft.getBackupJob());
		return nRet;
	}
}
