package com.ixdaria.cloudbacko;

import com.ixdaria.cloudbacko.core.bset.nixbaremetal.DevicePlan;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.JsonValueProvider;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.Logger;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreAction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A bare-metal restore job: the device info of the backup (imageInfo) and of this machine
 * (systemInfo), the restore actions by target device, and the layout plans of the target disks.
 */
public class BareMetalJob
{
	protected final JobContext context;
	protected final Map<String, ? extends RestoreAction> restoreActions;
	protected final boolean exhaustive;
	protected final boolean usePreparation;
	protected final File workDir;
	protected final Map<String, Disk> imageInfo;
	protected final Map<String, Disk> systemInfo;
	protected final Map<DataKey, JsonValueProvider> extraData;
	protected final List<String> chrootCmd;

	protected BareMetalJob(JobContext context, Map<String, ? extends RestoreAction> restoreActions, boolean exhaustive, boolean usePreparation, File workDir, Map<String, Disk> imageInfo, Map<String, Disk> systemInfo, Map<DataKey, JsonValueProvider> extraData, List<String> chrootCmd)
	{
		this.context = context;
		this.restoreActions = restoreActions;
		this.exhaustive = exhaustive;
		this.usePreparation = usePreparation;
		this.workDir = workDir;
		this.imageInfo = imageInfo;
		this.systemInfo = systemInfo;
		this.extraData = extraData;
		this.chrootCmd = chrootCmd;
	}

	public Logger getLogger()
	{
		return context == null ? null : context.getLogger();
	}

	public File getWorkDir()
	{
		return workDir;
	}

	/**
	 * Plans the layout of every assigned target disk: an LVM source gets its volumes re-created, any
	 * other source's partitions are laid out anew in source order (merged sources one after the
	 * other). The devices that will hold restored data, and those of the restore actions, are
	 * returned as excluded from the work area.
	 */
	DeviceFilter preparePlans(BareMetalRestorePlan plan, DeviceVisitor visitor, Map<String, DevicePlan> plans)
	{
		Set<String> excluded = new HashSet<>();
		if (restoreActions != null)
		{
			excluded.addAll(restoreActions.keySet());
		}
		Map<String, List<Long>> layouts = new LinkedHashMap<>();
		Map<String, Disk> targets = new LinkedHashMap<>();
		for (DeviceAssignment assignment : plan.getAssignments())
		{
			Disk source = assignment.getDevice();
			Disk target = assignment.getTarget();
			if (source.isLvm())
			{
				plans.put(target.getName(), new ChangeSet(target, source.getPartitions()));
				for (Partition volume : source.getPartitions())
				{
					excluded.add(volume.getName());
				}
				continue;
			}
			targets.put(target.getName(), target);
			List<Long> sizes = layouts.computeIfAbsent(target.getName(), k -> new ArrayList<>());
			for (Partition part : source.getPartitions())
			{
				if (holdsData(part))
				{
					sizes.add(part.getSize());
					excluded.add(target.partitionName(sizes.size()));
				}
			}
		}
		for (Disk target : targets.values())
		{
			plans.put(target.getName(), new PartitionPlan(getLogger(), workDir, target, new FreeSpaceTracker(layouts.get(target.getName()), true, target)));
		}
		return new DeviceFilter(excluded);
	}

	/** An extended partition only holds others, so it gets no place and no image of its own. */
	static boolean holdsData(Partition part)
	{
		return !(part instanceof LogicalVolume && ((LogicalVolume) part).isExtended());
	}
}
