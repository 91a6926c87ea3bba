package com.ixdaria.obc;

import java.util.Comparator;

/**
 * Orders backup sets by name from last to first, case-sensitive. A null on either side counts as
 * equal.
 */
class DescendingNameComparator implements Comparator
{

	//--- Private class variables -------------------------------------------
	
	private final BackupSetCatalog owner;
	
	//--- Public instance methods -------------------------------------------
	
	public int compare(Object o1, Object o2)
	{
		if (o1 == null || o2 == null)
			return 0;

		BackupSet set1 = (BackupSet)o1;
		BackupSet set2 = (BackupSet)o2;
		
		return set2.getName().compareTo(set1.getName());
	}
	
	/**
	 * Constructor.
	 * 
	 * @param catalog a BackupSetCatalog that is being sorted.
	 */
	DescendingNameComparator(BackupSetCatalog catalog)
	{
		this.owner = catalog;
	}

}
