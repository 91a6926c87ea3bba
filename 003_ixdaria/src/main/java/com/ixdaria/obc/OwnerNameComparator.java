/*
 * Orders inventory objects by `getParentPath` using `String.compareTo`. If either argument is not
 * an `InventoryObject`, a path is null or the call throws, the pair compares as 0.
 */
package com.ixdaria.obc;

import java.util.Comparator;

class OwnerNameComparator implements Comparator
{
	final InventoryObject owner;

	OwnerNameComparator(InventoryObject owner){this.owner = owner;}

	public int compare(Object obj0, Object obj1)
	{
		try
		{
			String path0 = "", path1 = "";
			if(obj0 instanceof InventoryObject == false || obj1
					instanceof InventoryObject == false)
				return 0;
			InventoryObject item0 = (InventoryObject)obj0, item1 = (InventoryObject)obj1;
			path0 = item0.getParentPath();
			path1 = item1.getParentPath();
			// Objects with the same parent path compare equal, so a stable sort such as
			// `Collections.sort` keeps their input order.
			return path0.compareTo(path1);
		}
		catch(Exception e)
		{
			return 0;
		}
	}
}
