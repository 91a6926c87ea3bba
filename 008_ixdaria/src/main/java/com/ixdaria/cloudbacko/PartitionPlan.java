package com.ixdaria.cloudbacko;

import com.ixdaria.cloudbacko.core.bset.nixbaremetal.DevicePlan;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays a disk out anew: removes its partitions, adds one partition per tracked size, then one more
 * over the space left when that is at least 1 MiB.
 */
public class PartitionPlan extends DevicePlan
{
	static final long SECTOR = 512L;

	private final List<PlanStep> steps = new ArrayList<>();

	PartitionPlan(Logger logger, File tmpDir, Disk disk, FreeSpaceTracker tracker)
	{
		newLayout = true;
		steps.add(new RemoveStep(disk));
		int index = 1;
		for (Long size : tracker.getSizes())
		{
			steps.add(new AddStep(disk, disk.partitionName(index++), new GeometrySpec(tracker.round(size) / SECTOR, SECTOR)));
		}
		long free = tracker.getFreeSize();
		if (free >= FreeSpaceTracker.MIB)
		{
			steps.add(new AddStep(disk, disk.partitionName(index), new GeometrySpec(free / SECTOR, SECTOR)));
		}
		if (logger != null)
		{
			logger.debug("[PartitionPlan] " + disk.getName() + ": " + (steps.size() - 1) + " partition(s) planned in " + tmpDir);
		}
	}

	public List<PlanStep> getSteps()
	{
		return steps;
	}
}
