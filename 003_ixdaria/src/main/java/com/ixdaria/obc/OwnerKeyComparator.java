/*
 * Orders inventory objects by `getName2` using `String.compareTo`. If either argument is not an
 * `InventoryObject`, a name is null or the call throws, the pair compares as 0.
 */
package com.ixdaria.obc;

import java.util.Comparator;

class OwnerKeyComparator implements Comparator
{
	final InventoryObject owner;

	OwnerKeyComparator(InventoryObject owner){this.owner = owner;}

	public int compare(Object obj0, Object obj1)
	{
		try
		{
			String name0 = "", name1 = "";
			if(obj0 instanceof InventoryObject == false || obj1
					instanceof InventoryObject == false)
				return 0;
			InventoryItem item0 = (InventoryItem)obj0, item1 = (InventoryItem)obj1;
			name0 = item0.getName2();
			name1 = item1.getName2();
			// For example, names "b" and "a" give a positive result, so "a" sorts first.
			return name0.compareTo(name1);
		}
		catch(Exception e)
		{
			return 0;
		}
	}
}
