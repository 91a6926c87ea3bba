/*
 * All work happens in the constructor, which fills one ordered map of named steps for the caller
 * to run. The plan's assignments are read twice: by preparePlans for the disk layouts, and again
 * to number the target partition of each image. The image writes are collected apart and appended
 * after all restore actions, so every image exists before any is written.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.cloudbacko.core.bset.nixbaremetal.DevicePlan;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.DeviceWriter;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.JsonValueProvider;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.Logger;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.NixBareMetalConfig;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreCleanupAction;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreFileAction;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreInfo;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.RestoreStep;
import com.ixdaria.obx.ui.AdvancedConfirmController;
import com.ixdaria.obx.ui.ConfirmUi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the steps of a Linux bare-metal restore. The backup's disks (info key "disks") are planned
 * onto this machine's disks by a BareMetalRestorePlan; then, in this order, each planned disk is
 * laid out, each partition image ("<partition>.img") is restored into the working dir and written
 * to its target partition, and the working dir is emptied. Without writeDevices only the images are
 * restored.
 */
public class BareMetalRestoreSteps
{
	/**
	 * Insertion order is run order. A repeated key replaces the earlier step but keeps that step's
	 * place.
	 */
	private final Map<String, RestoreStep> steps = new LinkedHashMap<>();
	/**
	 * The target the plan picked as work area, or null when it picked none.
	 */
	private final StorageItem workArea;

	public BareMetalRestoreSteps(Map<String, Object> infoSet, boolean writeDevices, File workingDir, ConfirmUi confirmUi, long workSpace, Logger logger, List<String> warnings) throws Exception
	{
		// A missing or non-array value yields no disks.
		Map<String, Disk> image = readDisks(infoSet.get("disks"));
		Map<String, Disk> system = SystemDevices.scan(new File(NixBareMetalConfig.sysBlockDir), new File(NixBareMetalConfig.deviceDir));
		// The confirm UI is also passed as a controller only when it implements
		// AdvancedConfirmController.
		AdvancedConfirmController confirmer = confirmUi instanceof AdvancedConfirmController ? (AdvancedConfirmController) confirmUi : null;
		RestoreConfig options = new RestoreConfig(new JobContext(logger), Map.of(), false, false, workingDir, image, system, null, null, null, confirmer, confirmUi, true, null, false, workSpace);
		BareMetalRestorePlan plan = new BareMetalRestorePlan(image, new ArrayList<>(system.values()), false, options);
		workArea = plan.getWorkAreaAssignment() == null ? null : plan.getWorkAreaAssignment().getTarget();

		Map<String, DevicePlan> plans = new LinkedHashMap<>();
		// Fills plans with one entry per target disk name.
		options.preparePlans(plan, new DeviceScanner(plan, new TreeMap<>()), plans);
		for (Map.Entry<String, DevicePlan> entry : plans.entrySet())
		{
			String disk = entry.getKey();
			// Maps each new partition or volume name to its size in bytes, in creation order.
			Map<String, Long> layout = new LinkedHashMap<>();
			// A PartitionPlan lays out plain partitions; every other plan is taken to be a
			// ChangeSet of LVM volumes.
			if (entry.getValue() instanceof PartitionPlan)
			{
				for (PlanStep step : ((PartitionPlan) entry.getValue()).getSteps())
				{
					if (step instanceof AddStep)
					{
						// Size is unit count times unit size; 2048 units of 512 bytes give
						// 1,048,576 bytes.
						layout.put(((AddStep) step).getName(), ((AddStep) step).getGeometry().getCount() * ((AddStep) step).getGeometry().getUnitSize());
					}
				}
			}
			else
			{
				for (LayoutAction action : ((ChangeSet) entry.getValue()).getActions())
				{
					if (action instanceof CreateAction)
					{
						layout.put(((CreateAction) action).getName(), ((CreateAction) action).getItem().getSize());
					}
				}
			}
			// Without writeDevices the layout is computed but no step is added.
			if (writeDevices)
			{
				steps.put("layout:" + disk, new RestoreStep("layout:" + disk)
				{
					@Override
					public void execute() throws Exception
					{
						DeviceWriter.writeLayout(disk, layout);
					}
				});
			}
		}

		// The source partition each image came from, and the target partition it goes to
		Map<String, String> targets = new HashMap<>();
		// The last partition number used on each target disk. Sources merged onto one disk
		// therefore continue the count, e.g. two data partitions get 1 and 2, and a later source's
		// first gets 3.
		Map<String, Integer> nextIndex = new HashMap<>();
		for (DeviceAssignment assignment : plan.getAssignments())
		{
			int index = nextIndex.getOrDefault(assignment.getTarget().getName(), 0);
			for (Partition part : assignment.getDevice().getPartitions())
			{
				if (assignment.getDevice().isLvm())
				{
					// LVM volumes keep their own names, as preparePlans re-creates them under
					// those names.
					targets.put(part.getName(), part.getName());
				}
				else if (BareMetalJob.holdsData(part))
				{
					// Pre-increment gives 1-based numbers, and extended partitions take none,
					// matching the numbering in preparePlans.
					targets.put(part.getName(), assignment.getTarget().partitionName(++index));
				}
			}
			nextIndex.put(assignment.getTarget().getName(), index);
		}
		List<RestoreStep> writes = new ArrayList<>();
		for (Map.Entry<String, Object> entry : infoSet.entrySet())
		{
			String key = entry.getKey();
			// A key such as "sda1.img" is looked up as "sda1".
			String target = key.endsWith(".img") ? targets.get(key.substring(0, key.length() - 4)) : null;
			// Non-image entries such as "disks" are skipped silently. Image entries without
			// RestoreInfo or without a target are reported as warnings.
			if (!(entry.getValue() instanceof RestoreInfo) || target == null)
			{
				if (key.endsWith(".img"))
				{
					warnings.add("No device to restore " + key);
				}
				continue;
			}
			RestoreFileAction action = new RestoreFileAction((RestoreInfo) entry.getValue());
			// Restore actions are added even without writeDevices, so the images are always
			// restored.
			steps.put(action.getKey(), action);
			File restored = new File(workingDir, action.getRestoreInfo().getPath());
			// Writes are held back so that every image restore comes before the first write.
			writes.add(new RestoreStep("write:" + key + ">" + target)
			{
				@Override
				public void execute() throws Exception
				{
					DeviceWriter.writeImage(restored, target);
				}
			});
		}
		if (writeDevices)
		{
			for (RestoreStep write : writes)
			{
				steps.put(write.getKey(), write);
			}
			// Cleanup comes last, after the writes have read the images, and only when devices are
			// written, so images restored alone stay in the working dir.
			steps.put("cleanup", new RestoreCleanupAction(workingDir));
		}
	}

	public Map<String, RestoreStep> getSteps()
	{
		return steps;
	}

	/** The name of the work area picked, or null. */
	public String getWorkArea()
	{
		return workArea == null ? null : workArea.getName();
	}

	/** Whether the work area is a partition that the layout creates. */
	public boolean isWorkAreaNew()
	{
		return workArea instanceof PartitionDevice;
	}

	/** Reads the backup's disks: [{name, size, recoverySet, lvm, partitions: [{name, size, label, extended}]}]. */
	static Map<String, Disk> readDisks(Object info)
	{
		Map<String, Disk> disks = new LinkedHashMap<>();
		// A JsonValueProvider is unwrapped. Anything else that is not a JSONArray gives an empty
		// map.
		Object value = info instanceof JsonValueProvider ? ((JsonValueProvider) info).getJsonValue() : info;
		if (!(value instanceof JSONArray))
		{
			return disks;
		}
		for (Object o : (JSONArray) value)
		{
			JSONObject d = (JSONObject) o;
			// The name and size are required; getString and getLong throw JSONException when they
			// are missing.
			Disk disk = new Disk(d.getString("name"), d.getLong("size"));
			// A missing flag reads as false.
			disk.recoverySet = d.optBoolean("recoverySet");
			disk.lvm = d.optBoolean("lvm");
			JSONArray parts = d.optJSONArray("partitions");
			for (int i = 0; parts != null && i < parts.length(); i++)
			{
				JSONObject p = parts.getJSONObject(i);
				LogicalVolume volume = new LogicalVolume(p.getString("name"), disk, p.getLong("size"), p.optString("label", null));
				volume.extended = p.optBoolean("extended");
				// Each partition takes its disk's lvm flag.
				volume.lvm = disk.lvm;
				disk.addPartition(volume);
			}
			// A repeated disk name replaces the earlier disk in its first position.
			disks.put(disk.getName(), disk);
		}
		return disks;
	}
}
