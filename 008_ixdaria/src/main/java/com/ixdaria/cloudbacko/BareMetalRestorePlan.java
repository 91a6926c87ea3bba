package com.ixdaria.cloudbacko;

import com.ixdaria.afc.ChoiceItem;
import com.ixdaria.cloudbacko.core.ObcRes;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.DevicePlan;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.WorkingDirInfo;
import com.ixdaria.obx.core.ObxRes;
import com.ixdaria.obx.ui.AdvancedConfirmController;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds each source device's target disk and the optional work area, all chosen and confirmed in
 * the constructor. The map is keyed by source device name.
 */
public class BareMetalRestorePlan
{
	/**
	 * The insertion order is the display order. sortAssignments resets it to the recovery set
	 * first, then the rest by source name.
	 */
	private Map<String, DeviceAssignment> assignments = new LinkedHashMap<String, DeviceAssignment>();
	private WorkAreaAssignment            workArea    = null;

	/**
	 * Builds the device assignments of a restore and lets the user confirm or change them
	 * 
	 * @param sourceDevices the devices to be restored
	 * @param targetDevices the devices that can be restored to
	 * @param oneOne whether all devices are restored to a single target device
	 * @param options the restore options, may be null
	 * @throws Exception
	 */
	protected BareMetalRestorePlan(Map<String, Disk> sourceDevices, List<Disk> targetDevices, boolean oneOne, RestoreConfig options)
		throws Exception
	{
		// A null or empty target list throws RestoreException before any assignment is made.
		if (targetDevices != null && targetDevices.size() != 0)
		{
			// Set up assignments
			List<Disk> sortedSource = new LinkedList<Disk>(sourceDevices.values()); // Sort from big to small
			List<Disk> sortedTarget = new LinkedList<Disk>(targetDevices); // Just a copy of targets
			DeviceSizeComparator comparator = new DeviceSizeComparator(this);
			// Both lists end up largest first, with ties broken by name, so the assignment outcome
			// does not depend on input order.
			Collections.sort(sortedSource, comparator);
			Collections.sort(sortedTarget, comparator);

			List<SourceDevice> orderedSources = new LinkedList<SourceDevice>();
			// An override replaces a source's own size when working out what a target must hold.
			Map<String, Long>  overrides = options != null ? options.sizeOverrides : null;
			for (Disk source : sortedSource)
			{
				SourceDevice sourceDevice = new SourceDevice(source, overrides);
				orderedSources.add(sourceDevice);
			}
			WorkAreaItem workItem = null;
			if (options != null)
			{
				// The work area item needs the sum of all source sizes, e.g. sources of 20 and 10
				// give 30.
				workItem = options.useWorkArea ? new WorkAreaItem(orderedSources) : null;
			}
			if (oneOne)
			{ // All sources go to the first target device
				for (SourceDevice source : orderedSources)
				{
					// Thanks to the descending sort, this is always the largest target.
					Disk device = sortedTarget.get(0);
					DeviceAssignment assignment = new DeviceAssignment(source, device);
					assignments.put(source.getKey(), assignment);
				}
			}
			else
			{ // Normal mapping, prefer output device info to assign
				// assignDevices clears assignments before it throws its own exception, and the
				// retry puts every source again, replacing any entry left over. A failure in the
				// retry leaves the constructor.
				try
				{ // Try the strict assignment first
					assignDevices(orderedSources, sortedTarget, true);
				}
				catch (Throwable e)
				{
					assignDevices(orderedSources, sortedTarget, false); // If any exception, do assignment again in non-strict mode
				}
			}

			// This must run before the confirm loop, so the numbered list follows the sorted
			// order.
			sortAssignments();
			List<Partition> workAreas = null;
			// buildCandidates reads the assignment targets, so it must run after the devices are
			// assigned.
			if (workItem != null)
			{
				workAreas = buildCandidates(options, sortedTarget);
				StorageItem workDir = workItem.pickWorkArea(workAreas);
				workArea = new WorkAreaAssignment(workItem, workDir);
			}
			if (options != null)
			{ // Allow user input when these are assigned
				if (options.confirmController != null && options.selector != null)
				{
					// The loop repeats until the user picks YES or YES_TO_ALL. Any other choice
					// re-prompts for every device and then shows the updated summary again. An
					// empty pick throws.
					while (true)
					{
						String message = ObcRes.messages.getMessage("BS_NIX_BARE_METAL_RESTORE_DEVICES_BY");
						int counter = 1;
						for (Assignment<?, ?> assignment : assignments.values())
						{
							message += "\n " + String.valueOf(counter++) + ". " + assignment.getSourceLabel() + " > " + assignment.getTargetLabel();
						}
						if (workArea != null)
						{
							message += "\n\n" + workArea.getSourceLabel() + " > " + workArea.getTargetLabel();
							message += "\n" + describeWorkSpace(options.workSpaceSize);
						}
	
						// The array is sized by the Count ordinal and filled by enum slot. Slots
						// that are not set stay null.
						String[] buttons = new String[AdvancedConfirmController.Customize.Count.ordinal()];
						buttons[AdvancedConfirmController.Customize.BTN_YES_TTILE.ordinal()] = ObcRes.messages.getMessage("B_OK");
						buttons[AdvancedConfirmController.Customize.BTN_NO_TTILE.ordinal()] = ObxRes.messages.getMessage("UPDATE");
	
						options.confirmController.show(AdvancedConfirmController.Mode.DEFAULT.getMask(), 3, buttons, message);
						AdvancedConfirmController.OPTION option = options.confirmController.getSelectedOption();
						if (AdvancedConfirmController.OPTION.YES == option || AdvancedConfirmController.OPTION.YES_TO_ALL == option)
						{
							return;
						}
						// -1 turns off the size check, so each round starts with every target free
						// again, including earlier picks.
						Map<String, Disk> freeDevices = filterBySize(targetDevices, -1L);
						if (oneOne)
						{ // Assign the single target device to all
							// A single disk must hold every source, e.g. 20 + 10 needs a disk of
							// at least 30.
							long totalSize = 0L;
							for (SourceDevice source : orderedSources)
							{
								totalSize += source.size;
							}
							Map<String, Disk> fitting = filterBySize(freeDevices.values(), totalSize);
							DeviceChooser chooser = new DeviceChooser();
							options.selector.showChoices(3, ObcRes.messages.getMessage("BS_NIX_BARE_METAL_MERGE_DEVICES_TO"),
							    chooser.indexDisks(null, fitting), chooser.selectedIndex);
							ChoiceItem selected = options.selector.getSelected();
							if (selected == null)
							{
								throw new RestoreException("No valid device to merge");
							}
							StorageItem item = chooser.lookupSelection(selected);
							if (!(item instanceof Disk))
							{
								throw new RestoreException("No valid device to merge");
							}
							// Remove the target from free device list, and update all device assignment with the selected device
							freeDevices.remove(item.getName());
							// This matches assignment keys because a source's key is its device
							// name.
							for (Disk disk : sortedSource)
							{
								DeviceAssignment assignment = assignments.get(disk.getName());
								if (assignment == null)
								{
									continue;
								}
								assignment.target = (Disk) item;
							} 
						}
						else
						{ // Each assign by each
							for (SourceDevice source : orderedSources)
							{
								DeviceAssignment assignment = assignments.get(source.getKey());
								if (assignment == null)
								{
									continue;
								}
								// Only disks not yet picked in this round and at least the
								// source's size (after any override) are offered.
								Map<String, Disk> fitting = filterBySize(freeDevices.values(), source.size);
								// filterBySize never returns null, so only the empty case reaches
								// the throw.
								if (fitting == null || fitting.size() == 0)
								{
									throw new RestoreException("No valid device to restore '" + assignment.getSourceLabel() + "'");
								}
								DeviceChooser chooser = new DeviceChooser();
								options.selector.showChoices(3, ObcRes.messages.getMessage("BS_NIX_BARE_METAL_RESTORE_DEVICE_TO", assignment.getSourceLabel()),
								    chooser.indexDisks(assignment.getDevice(), fitting), chooser.selectedIndex);
								ChoiceItem selected = options.selector.getSelected();
								if (selected == null)
								{
									throw new RestoreException("No valid device to restore '" + assignment.getSourceLabel() + "'");
								}
								StorageItem item = chooser.lookupSelection(selected);
								if (!(item instanceof Disk))
								{
									throw new RestoreException("No valid device to restore '" + assignment.getSourceLabel() + "'");
								}
								assignment.target = (Disk) item;
								// The removal keeps two sources from picking the same disk in one
								// round.
								freeDevices.remove(item.getName());
							}
						}
						if (workItem != null)
						{
							// The candidates are rebuilt because the new targets change which
							// disks count as restore destinations.
							workAreas = buildCandidates(options, sortedTarget);
							DeviceChooser chooser = new DeviceChooser();
							options.selector.showChoices(3, ObcRes.messages.getMessage("BS_NIX_BARE_METAL_SET_EXTRA_RESTORE_WORK_AREA_TO"),
							    chooser.indexVolumes(workAreas), chooser.selectedIndex);
							// No pick gives a null target, which describeDevice shows as "N/A".
							StorageItem item = chooser.lookupSelection(options.selector.getSelected());
							workArea = new WorkAreaAssignment(workItem, item);
						}
						else
						{
							workArea = null;
						}
					}
				}
			}
		}
		else
		{
			throw new RestoreException("No valid device for restore");
		}
	}
	
	/**
	 * Lists the work areas in this order: the preferred device, then tmpfs, then usable partitions
	 * on target disks as they will look after the planned layout changes. Null options give an
	 * empty list.
	 */
	private List<Partition> buildCandidates(RestoreConfig options, List<Disk> sortedTarget) throws Exception
	{
		List<Partition> candidates = new LinkedList<>();
		if (options == null)
		{
			return candidates;
		}
		String defaultName = null; // The system work dir
		if (options.preferredDevice != null)
		{
			defaultName = options.preferredDevice.getName();
			candidates.add(new DefaultDevice(options.preferredDevice, options.preferredIsDefault));
		}
		
		candidates.add(new TmpfsDevice(options.fileSystem));
		if (sortedTarget.size() == 0)
		{
			return candidates;
		}
		// Prepare for the device tree using target devices
		Map<String, DevicePlan> plans = new LinkedHashMap<>();
		// The TreeMap orders disk entries by name, so partition candidates follow disk name order.
		TreeMap<String, DiskEntry> devices = new TreeMap<>();
		DeviceScanner traverser = new DeviceScanner(this, devices);
		List<String> newDevices = new LinkedList<String>();
		for (DeviceAssignment asst: assignments.values())
		{
			newDevices.add(asst.target.getName());
		}
		for (Disk device: sortedTarget)
		{
			List<Partition> partitions = device.getPartitions();
			// Only the first entry for a disk name is kept.
			devices.putIfAbsent(device.getName(), new DiskEntry(device, partitions));
		}
		// The returned filter decides which disks and partitions are left out below.
		DeviceFilter restoreWorkAreaFilter = options.preparePlans(this, traverser, plans);
		
		for (DevicePlan restorePlan : plans.values())
		{
			// The plans are applied first, so the partition lists show the planned layout, not the
			// current one.
			applyLayoutChanges(restorePlan, devices);
		}
		
		// Case 2: non restore destination, but FDISK
		for (DiskEntry entry: devices.values())
		{
			Disk dev = entry.getDisk();
			// Disks that are not restore targets and have no partitions get a whole-disk plan, so
			// they can still offer a work area.
			if (!newDevices.contains(dev.getName()) && entry.getPartitions().size() <= 0 && !dev.isLvm())
			{ // Skip the LVM device as it has no partition
				PartitionPlan plan = PartitionDevice.buildPlan(options.getLogger(), options.getWorkDir(), dev);
				applyLayoutChanges(plan, devices);
			}
		}
	  
		// Case 3: don't forget the existing partitions in destination = don't require to FDISK
		for (DiskEntry entry: devices.values())
		{
			Disk dev = entry.getDisk();
			List<Partition> partitions = entry.getPartitions();
			if (restoreWorkAreaFilter.isExcluded(dev.getName()) || partitions.size() == 0)
			{
				continue;
			}
			for (Partition part: partitions)
			{
				if (restoreWorkAreaFilter.isExcluded(part.getName()))
				{
					continue;
				}
				if (!isUsableForWorkArea(part))
				{
					continue;
				}
				// The preferred device is already first in the list, so a partition with the same
				// name is not added twice.
				if (defaultName != null && defaultName.equals(part.getName()))
				{ // Already added
					continue;
				}
				// A partition on a disk that is also a restore target is flagged skipped, and its
				// createPlan then returns null.
				if (part instanceof PartitionDevice)
				{ // Skipped if its disk is in the device restore list
					Disk parent = part.getParent();
					((PartitionDevice) part).setSkipped(parent == null ? false : newDevices.contains(parent.getName()));
				}
				candidates.add(part);
			}
		}
		return candidates;
	}
	
	/**
	 * Mirrors a plan in the in-memory entries. A delete or remove step clears all of the disk's
	 * partitions, and a create or add step appends a partition with the planned size. Disks
	 * without an entry are ignored.
	 */
	private void applyLayoutChanges(DevicePlan restorePlan, Map<String, DiskEntry> devices)
	{
		if (restorePlan.isNewLayout())
		{
			// A new layout starts with an empty list of new devices.
			restorePlan.setNewDevices(new LinkedList<>());
		}
		if (restorePlan instanceof ChangeSet)
		{
			ChangeSet changes = (ChangeSet) restorePlan;
			for (LayoutAction action: changes.getActions())
			{
				if (action instanceof DeleteAction)
				{
					DiskEntry entry = devices.get(((DeleteAction) action).getDisk().getName());
					if (entry != null)
					{
						entry.getPartitions().clear();
					}
				}
				else if (action instanceof CreateAction)
				{
					Disk disk = ((CreateAction) action).getDisk();
					String name = ((CreateAction) action).getName();
					StorageItem item = ((CreateAction) action).getItem();
					DiskEntry entry = devices.get(disk.getName());
					if (entry != null)
					{
						PartitionDevice partDev = new PartitionDevice(name, disk);
						partDev.size = item.getSize();
						entry.addPartition(partDev);
					}
				}
			}
		}
		else if (restorePlan instanceof PartitionPlan)
		{
			PartitionPlan changes = (PartitionPlan) restorePlan;
			for (PlanStep step: changes.getSteps())
			{
				if (step instanceof RemoveStep)
				{
					DiskEntry entry = devices.get(((RemoveStep) step).getDisk().getName());
					if (entry != null)
					{
						entry.getPartitions().clear();
					}
				}
				else if (step instanceof AddStep)
				{
					Disk disk = ((AddStep) step).getDisk();
					String name = ((AddStep) step).getName();
					GeometrySpec spec = ((AddStep) step).getGeometry();
					DiskEntry entry = devices.get(disk.getName());
					if (entry != null)
					{
						PartitionDevice partDev = new PartitionDevice(name, disk);
						// Count times unit size, e.g. 2048 units of 512 give 1048576.
						partDev.size = spec.getCount() * spec.getUnitSize();
						entry.addPartition(partDev);
					}
				}
			}
		}
	}
	
	/**
	 * Assigns devices to be restored to the target devices
	 * 
	 * @param orderedSources an ordered list of devices to be restored
	 * @param targets an ordered list of target devices that can be chosen as the device to be restored to
	 * @param matchOverSize while finding a matched destination, whether it would prefer a bigger size but with the same device key
	 * @throws RestoreException
	 */
	private void assignDevices(List<SourceDevice> orderedSources, List<Disk> targets, boolean matchOverSize)
		throws RestoreException
	{
		// These are the sources still to assign. The strict pass removes each source it matches.
		Map<String, SourceDevice> sources = new LinkedHashMap<String, SourceDevice>();
		for (SourceDevice source : orderedSources)
		{
			sources.put(source.getKey(), source);
		}
		// Now the list { sources, targets } are in descending order
		Map<String, Disk> greaters = new LinkedHashMap<>();
		for (Disk target: targets)
		{
			greaters.put(target.getName(), target);
		}

		/* Three cases:
		1: Exact device name and same size
		2: Device name but bigger size
		3: New device name and the smaller size
		*/
		List<DeviceAssignment> created = new LinkedList<DeviceAssignment>();
		if (matchOverSize)
		{ // Loop all sources with Case 1 checking and then Case2 and then Case 3
			// Case 1, loop for first available source in same device
			for (SourceDevice source : orderedSources)
			{
				// With true, a same-name disk of at least the source's size wins. Otherwise the
				// smallest disk that is big enough is taken. Larger sources choose first.
				Disk device = source.findMatchingDisk(greaters, true); // Case 1
				if (device == null)
				{ // Case 2 or 3
					continue;
				}
				DeviceAssignment assignment = new DeviceAssignment(source, device);
				created.add(assignment);
				sources.remove(source.getKey());
				greaters.remove(device.getName());
				assignments.put(source.getKey(), assignment);
			}
			// Case 2 or 3, loop each source and assign the smallest remaining destination as this is a fallback method
			for (SourceDevice source : sources.values())
			{
				Disk device = source.findMatchingDisk(greaters, false); // Case 2 or 3
				if (device == null)
				{
					// The message is built before the clear, so it lists the assignments made so
					// far.
					String reason = describeShortfall(source, greaters);
					// Clearing here lets the caller's retry start from an empty map.
					assignments.clear();
					throw new RestoreException(reason);
				}
				DeviceAssignment assignment = new DeviceAssignment(source, device);
				created.add(assignment);
				greaters.remove(device.getName());
				assignments.put(source.getKey(), assignment);
			}
		}
		else
		{ // Loop all sources with Case 2 checking and then Case 3
			for (SourceDevice source : orderedSources)
			{
				Disk device = source.findMatchingDisk(greaters, false); // Case 2 or 3
				if (device == null)
				{
					String reason = describeShortfall(source, greaters);
					assignments.clear();
					throw new RestoreException(reason);
				}
				DeviceAssignment assignment = new DeviceAssignment(source, device);
				created.add(assignment);
				greaters.remove(device.getName());
				assignments.put(source.getKey(), assignment);
			}
		}
	}

	/**
	 * Describes the reason of devices assignment shortfall
	 * 
	 * @param source a device to be restored
	 * @param greaters a list of target devices that are still available
	 * @return a string describing the reason of devices assignment shortfall
	 */
	private String describeShortfall(SourceDevice source, Map<String, Disk> greaters)
	{
		// Example output: "Restore device(s) by A > B. No valid device with enough size to restore
		// 'sdc' ...", followed by the free disks and their sizes.
		int index = 0;
		String result = "";
		for (Assignment<?, ?> assignment: assignments.values())
		{
			if (index > 0)
			{
				result += ", ";
			}
			result += assignment.getSourceLabel() + " > " + assignment.getTargetLabel();
			index++;
		}
		if (index > 0)
		{
			result = "Restore device(s) by " + result + ". ";
		}
		if (greaters.size() == 0)
		{
			result += "No valid device to restore '" + source.device.getName() + "'";
		}
		else
		{
			result += "No valid device with enough size to restore '" + source.device.getName() + "' (Required Size=" + WorkingDirInfo.formatSize(source.size) + "). ";
			result += "Available device(s): ";
			index = 0;
			for (Disk disk: greaters.values())
			{
				if (index > 0)
				{
					result += ", ";
				}
				result += disk.getName() + " (" + WorkingDirInfo.formatSize(disk.getSize()) + ")";
				index++;
			}
		}
		return result;
	}

	/**
	 * Returns the devices with a size not less than a minimal size
	 *
	 * @param devices a list of devices
	 * @param requiredSize for the device to meet, -1 means it doesn't care about size
	 * @return the devices keyed by name that meet requiredSize
	 */
	private Map<String, Disk> filterBySize(Collection<Disk> devices, long requiredSize)
	{
		Map<String, Disk> ok = new LinkedHashMap<String, Disk>();
		for (Disk device : devices)
		{
			// A disk exactly the required size passes, e.g. 500 required keeps a disk of 500.
			if (requiredSize != -1 && device.getSize() < requiredSize)
			{
				continue;
			}
			ok.put(device.getName(), device);
		}
		return ok;
	}
	
	/**
	 * Rebuilds the map with the recovery set assignment first, then the others ordered by source
	 * key.
	 */
	protected void sortAssignments()
	{
		DeviceAssignment recoverySet = null;
		List<DeviceAssignment> listed = new LinkedList<DeviceAssignment>();
		for (DeviceAssignment asst: assignments.values())
		{
			if (asst.source.device.isRecoverySet())
			{
				recoverySet = asst;
			}
			else
			{
				listed.add(asst);
			}
		}
		Collections.sort(listed, new AssignmentNameComparator(this));
		assignments.clear();
		if (recoverySet != null)
		{
			assignments.put(recoverySet.source.getKey(), recoverySet);
		}
		for (DeviceAssignment asst: listed)
		{
			assignments.put(asst.source.getKey(), asst);
		}
	}

	/**
	 * This is a live view of the map, so later changes show through it.
	 */
	protected Collection<DeviceAssignment> getAssignments()
	{
		return assignments.values();
	}
	
	protected WorkAreaAssignment getWorkAreaAssignment()
	{
		return workArea;
	}
	
	/**
	 * Finds out the display label for a device, with information about its current size passed in
	 * 
	 * @param item a device or partitioned disk
	 * @param knownSize the known size of this device
	 * @return the display label of the device and its size
	 */
	static String describeDevice(StorageItem item, Long knownSize)
	{
		// A null item gives "N/A".
		if (item == null)
		{
			return "N/A";
		}
		String name = item.getDisplayName();
		if (item instanceof DefaultDevice)
		{ // This device is the default working directory
			name = ((DefaultDevice) item).describeDefault();
		}
		StorageItem disk = null;
		if (item instanceof Disk)
		{
			disk = item;
		}
		else if (item instanceof Partition)
		{
			disk = ((Partition) item).getParent();
		}
		String disktype = "";
		if (disk != null)
		{
			disktype = disk.getType();
			if (disktype != null && !"".equals(disktype))
			{
				disktype = " / " + disktype;
			}
		}

		// knownSize wins over the item's size, so source labels show the override size.
		return name + " (" + WorkingDirInfo.formatSize(knownSize == null ? item.getSize() : knownSize) + disktype + ")";
	}
	
	/**
	 * Only disks, logical volumes that are neither extended nor LVM, and partition devices of at
	 * least 64 MB qualify.
	 */
	public static boolean isUsableForWorkArea(StorageItem item)
	{
		long size = 0L;
		if (item instanceof Disk)
		{
			size = item.getSize();
		}
		else if (item instanceof LogicalVolume)
		{
			if (((LogicalVolume) item).isExtended() || item.isLvm())
			{ // Invalid if extended partition, which has no real size
				return false;
			}
			Disk parent = ((LogicalVolume) item).getParent();
			PartitionTable partTable = parent == null ? null : parent.getPartitionTable();
			if (partTable != null && partTable.isLoaded())
			{
				String devName = item.getName();
				PartitionEntry refEntry = partTable.getEntry(devName);
				if (refEntry != null && "5".equalsIgnoreCase(refEntry.getType()))
				{ // invalid if extended partition, which has no real size
					return false;
				}
			}
			
			size = item.getSize();
		}
		else if (item instanceof PartitionDevice)
		{
			size = item.getSize();
		}
		else
		{
			return false;
		}
		// 2 * 32 * 1024 * 1024 = 67108864 bytes; anything smaller is rejected.
		if (size < 2 * 32 * 1024 * 1024) // 64 MB minimum
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Retrieves the description used for recommended work space
	 * 
	 * @param requiredSpace the mount of space required for restore jobs
	 * @return the recommended user work space string for restore jobs
	 */
	protected static String describeWorkSpace(long requiredSpace)
	{
		// Zero or less shows the message for sufficient space instead of a size.
		return requiredSpace > 0L ? ObcRes.messages.getMessage("BS_NIX_BARE_METAL_RECOMMEND_FREE_WORK_SPACE", WorkingDirInfo.formatSize(requiredSpace)) : ObcRes.messages.getMessage("BS_NIX_BARE_METAL_SUFFICIENT_FREE_WORK_SPACE");
	}
}
