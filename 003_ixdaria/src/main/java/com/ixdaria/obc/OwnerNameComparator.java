package com.ixdaria.obc;

import java.util.Comparator;

class OwnerNameComparator implements Comparator
{
	final InventoryObject owner;

	OwnerNameComparator(InventoryObject owner){this.owner = owner;}

	/**
	 * Orders by parent path. Non-InventoryObject arguments, or any exception such as a null parent
	 * path, compare as equal (0).
	 */
	public int compare(Object obj0, Object obj1)
	{
		try
		{
			String name0 = "", name1 = "";
			if(obj0 instanceof InventoryObject == false || obj1
					instanceof InventoryObject == false)
				return 0;
			InventoryObject link0 = (InventoryObject)obj0, link1 = (InventoryObject)obj1;
			name0 = link0.getParentPath();
			name1 = link1.getParentPath();
			return name0.compareTo(name1);
		}
		catch(Exception e)
		{
			return 0;
		}
	}
}
