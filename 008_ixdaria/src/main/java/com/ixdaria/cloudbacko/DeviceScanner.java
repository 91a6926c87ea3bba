/*
 * Visitor that holds the plan and a shared map of disk entries by device name.
 */
package com.ixdaria.cloudbacko;

import java.util.Map;

class DeviceScanner extends DeviceVisitor
{
	final Map<String, DiskEntry> diskEntries;
	final BareMetalRestorePlan    plan;
	
	DeviceScanner(BareMetalRestorePlan rPlan, Map<String, DiskEntry> eMap)
	{
		plan = rPlan;
		diskEntries = eMap;
	}
}
