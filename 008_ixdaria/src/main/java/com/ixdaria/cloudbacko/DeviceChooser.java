/*
 * Turns disks or volumes into numbered choice items for a selection prompt and maps a chosen key
 * back to its item. Each index call clears the key map and resets selectedIndex, so
 * lookupSelection only resolves keys from the latest index call.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.ChoiceItem;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DeviceChooser
{
	/**
	 * Maps each option key ("1", "2" etc) to its device
	 */
	private Map<String, StorageItem> itemsByIndex = new LinkedHashMap<String, StorageItem>();
	/**
	 * Index of the option to be selected initially
	 */
	int selectedIndex = 0;
	
	protected DeviceChooser()
	{
	}
	
	final ChoiceItem[] indexDisks(Disk selected, Map<String, Disk> disks)
	{
		selectedIndex = 0;
		itemsByIndex.clear();

		List<ChoiceItem> nodes = new LinkedList<ChoiceItem>();
		int count = 1;
		for (Disk disk : disks.values())
		{
			if (selected != null)
			{
				if (selected.getName().equals(disk.getName()))
				{ // Change index for the option list to be selected
					// Keys start at 1 but selectedIndex counts from zero: a match on the third
					// disk, key "3", gives index 2.
					selectedIndex = count - 1;
				}
			}
			String option = String.valueOf(count++);
			nodes.add(new ChoiceItem(option, BareMetalRestorePlan.describeDevice(disk, null)));
			itemsByIndex.put(option, disk);
		}
		return nodes.toArray(new ChoiceItem[nodes.size()]);
	}
	
	/**
	 * Volumes get no preselection, so the first option stays selected.
	 */
	ChoiceItem[] indexVolumes(List<Partition> volumes)
	{
		selectedIndex = 0;
		itemsByIndex.clear();

		List<ChoiceItem> nodes = new LinkedList<ChoiceItem>();
		int count = 1;
		for (Partition volume : volumes)
		{
			String option = String.valueOf(count++);
			nodes.add(new ChoiceItem(option, BareMetalRestorePlan.describeDevice(volume, null)));
			itemsByIndex.put(option, volume);
		}
		return nodes.toArray(new ChoiceItem[nodes.size()]);
	}
	
	StorageItem lookupSelection(ChoiceItem selected)
	{
		// A null choice, or a key that the latest index call did not produce, gives null.
		return selected == null ? null : itemsByIndex.get(selected.getKey());
	}
}
