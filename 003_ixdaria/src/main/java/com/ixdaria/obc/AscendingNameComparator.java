package com.ixdaria.obc;

import java.util.Comparator;

/**
 * Compares contact entries by e2's name against e1's, so later names come first. A null on either
 * side counts as equal.
 */
class AscendingNameComparator implements Comparator
{

	//--- Private class variables -------------------------------------------
	
	private final BackupSetCatalog owner;
	
	//--- Public instance methods -------------------------------------------
	
	public int compare(Object o1, Object o2)
	{
		if (o1 == null || o2 == null)
			return 0;
			
		ContactEntry e1 = (ContactEntry)o1;
		ContactEntry e2 = (ContactEntry)o2;
		
		return e2.getName().compareTo(e1.getName());
	}
	
	/**
	 * Constructor.
	 * 
	 * @param catalog a BackupSetCatalog that is being sorted.
	 */
	AscendingNameComparator(BackupSetCatalog catalog)
	{
		this.owner = catalog;
	}

}
