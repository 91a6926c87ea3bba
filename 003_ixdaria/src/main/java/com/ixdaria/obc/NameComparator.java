/*
 * Orders CustomFieldItem entries by the name of their single definition and puts items lacking
 * exactly one definition last. Names compare case-sensitively, so "Owner" sorts before "backup".
 */
package com.ixdaria.obc;

import com.vmware.vim25.CustomFieldDef;

import java.util.Comparator;

class NameComparator implements Comparator
{
	final ConfigNode node;

	NameComparator(ConfigNode node)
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
			// A bad x sorts after a good y, and two bad items compare equal.
			if (xDefs == null || xDefs.length != 1) return (yDefs == null || yDefs.length != 1) ? 0 : 1;
			if (yDefs == null || yDefs.length != 1) return -1;
			
			xName = xDefs[0].getName();
			if (xName == null) xName = "";
			
			yName = yDefs[0].getName();
			if (yName == null) yName = "";
			
			return xName.compareTo(yName);
		}
		catch (Exception e)
		{
			// Failures compare as equal, just like non-CustomFieldItem arguments.
			return 0;
		}
	}
}
