/*
 * Orders device assignments by the name of each source device, its key, using StringUtil's string
 * comparison.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.util.StringUtil;

import java.util.Comparator;

class AssignmentNameComparator implements Comparator
{
	final BareMetalRestorePlan plan;
	
	AssignmentNameComparator(BareMetalRestorePlan rPlan)
	{
		plan = rPlan;
	}

	public int compareByName(DeviceAssignment one, DeviceAssignment two)
	{
		return StringUtil.compareTo(one.source.getKey(), two.source.getKey());
	}
	
	@Override
	public int compare(Object o1, Object o2)
	{
		// A raw Comparator, so any element that is not a DeviceAssignment fails here with
		// ClassCastException.
		return compareByName((DeviceAssignment) o1, (DeviceAssignment) o2);
	}
}
