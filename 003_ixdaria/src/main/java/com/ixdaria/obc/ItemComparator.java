package com.ixdaria.obc;

import java.util.Comparator;

/**
 * Comparator that orders two DeleteEntries by their id
 *
 */
final class ItemComparator implements Comparator
{
	public int compare(Object obj1, Object obj2)
	{
   		if(obj1 == null || obj2 == null)
	   		return 0;

		DeleteEntry entry1, entry2;
		
		entry1 = (DeleteEntry)obj1;                       
 		entry2 = (DeleteEntry)obj2;
  		// Equal ids compare as 0. A null on either side compares as 0.
  		return(entry1.getId()> entry2.getId()) ? 1:((entry1.getId()< entry2.getId()) ? -1:0);

   	}
}
