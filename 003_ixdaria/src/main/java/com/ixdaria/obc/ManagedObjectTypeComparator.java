/*
 * Orders CustomFieldItem entries by the managed object type of their single definition and places
 * items without exactly one definition after the others; ConfigNode sorts with it before its name
 * sort.
 */
package com.ixdaria.obc;

import com.vmware.vim25.CustomFieldDef;

import java.util.Comparator;

class ManagedObjectTypeComparator implements Comparator
{
	final ConfigNode node;

	ManagedObjectTypeComparator(ConfigNode node)
    {
    	this.node = node;
    }
    
	public int compare(Object x, Object y)
	{
		try
		{
			String xName = "";
			String yName = "";
			
			if (!(x instanceof CustomFieldItem)) return 0;
			if (!(y instanceof CustomFieldItem)) return 0;
			
			CustomFieldItem xItem = (CustomFieldItem) x;
			CustomFieldItem yItem = (CustomFieldItem) y;
			
			CustomFieldDef[] xDefs = xItem.getDefs();
			CustomFieldDef[] yDefs = yItem.getDefs();
			boolean xBad = xDefs == null || xDefs.length != 1;
			boolean yBad = yDefs == null || yDefs.length != 1;
			// Two bad items compare equal; a bad item sorts after a good one.
			if (xBad || yBad) return xBad == yBad ? 0 : (xBad ? 1 : -1);
			
			xName = xDefs[0].getManagedObjectType();
			if (xName == null) xName = "";
			
			yName = yDefs[0].getManagedObjectType();
			if (yName == null) yName = "";
			
			return xName.compareTo(yName);
		}
		catch (Exception e)
		{
			// Any failure, as well as a non-CustomFieldItem argument, makes the pair compare
			// equal.
			return 0;
		}
	}
}
