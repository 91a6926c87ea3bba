/*
 * Orders path strings with String.compareTo, so the order is case-sensitive by UTF-16 code unit,
 * and a null on either side compares as equal.
 */
package com.ixdaria.obc;

class PathOrderComparator implements java.util.Comparator
{
	final BackupDeltaCollector owner;
	
	PathOrderComparator(BackupDeltaCollector o)
	{
		owner = o;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object objLeft, Object objRight)
	{
		if (objLeft == null || objRight == null)
		{
			return 0;
		}
		String sLeft = (String)objLeft;
		String sRight = (String)objRight;

		return sLeft.compareTo(sRight);
	}
}
