package com.ixdaria.obc;

import java.util.Comparator;

class OwnerKeyComparator implements Comparator
{
	final InventoryObject owner;

	OwnerKeyComparator(InventoryObject owner){this.owner = owner;}

	/**
	 * Orders by getName of the items as InventoryItem. Non-InventoryObject arguments and any
	 * exception, including a failed cast, compare as equal (0).
	 */
	public int compare(Object obj0, Object obj1)
	{
		try
		{
			String key0 = "", key1 = "";
			if(obj0 instanceof InventoryObject == false || obj1
					instanceof InventoryObject == false)
				return 0;
			InventoryItem link0 = (InventoryItem)obj0, link1 = (InventoryItem)obj1;
			key0 = link0.getName2();
			key1 = link1.getName2();
			return key0.compareTo(key1);
		}
		catch(Exception e)
		{
			return 0;
		}
	}
}
