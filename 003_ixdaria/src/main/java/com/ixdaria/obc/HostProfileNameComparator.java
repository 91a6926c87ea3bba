/*
 * Orders HostProfile objects by name for sorting; any other object, or a failure while reading a
 * name, compares as equal.
 */
package com.ixdaria.obc;

import com.vmware.vim25.mo.HostProfile;

import java.util.Comparator;

class HostProfileNameComparator implements Comparator
{
	final HostProfileGroup owner;
	
	HostProfileNameComparator(HostProfileGroup owner)
	{
		this.owner = owner;
	}

	public int compare(Object o1, Object o2)
	{
		try
		{
			if ((o1 instanceof HostProfile == false) || (o2 instanceof HostProfile == false))
			{
				return 0;
			}
			HostProfile a1 = (HostProfile)o1;
			HostProfile a2 = (HostProfile)o2;
			return a1.getName().compareTo(a2.getName());
		}
		catch (Exception e)
		{
		}
		return 0;
	}
}
