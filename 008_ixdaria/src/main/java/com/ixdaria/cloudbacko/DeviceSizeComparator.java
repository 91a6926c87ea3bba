/*
 * Sorts disks from largest to smallest size and breaks size ties by name.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.util.StringUtil;

import java.util.Comparator;

class DeviceSizeComparator implements Comparator
{
	final BareMetalRestorePlan plan;
	
	DeviceSizeComparator(BareMetalRestorePlan rPlan)
	{
		plan = rPlan;
	}

	public int compareBySizeThenName(Disk one, Disk two)
	{
		// The arguments are swapped for descending order: sizes 100 and 50 give a negative result,
		// so the 100 disk comes first.
		int value = Long.compare(two.getSize(), one.getSize());
		if (value == 0)
		{ // same size, compare the name
			value = StringUtil.compareTo(one.getName(), two.getName());
		}
		return value;
	}
	
	@Override
	public int compare(Object o1, Object o2)
	{
		return compareBySizeThenName((Disk) o1, (Disk) o2);
	}
}
