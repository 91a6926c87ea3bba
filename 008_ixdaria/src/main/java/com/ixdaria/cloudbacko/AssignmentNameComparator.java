package com.ixdaria.cloudbacko;

import com.ixdaria.afc.util.StringUtil;

import java.util.Comparator;

/**
 * Orders assignments by source key, which is the source device name.
 */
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
	public int compare(Object arg0, Object arg1)
	{
		return compareByName((DeviceAssignment) arg0, (DeviceAssignment) arg1);
	}
}
