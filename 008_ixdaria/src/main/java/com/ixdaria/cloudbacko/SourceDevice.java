package com.ixdaria.cloudbacko;

import java.util.Map;

public class SourceDevice extends RestoreItem
{
	/**
	 * The source device to check capacity and map to proper target
	 */
	Disk device;
	/**
	 * Constructor of SourceDevice
	 * 
	 * @param dev the source device to be restored
	 * @param sizeInfo a map of device sizes by device name that take precedence over the device's own size, may be null
	 */
	SourceDevice(Disk dev, Map<String, Long> sizeInfo)
	{
		device = dev;
		// An override for this name wins over the disk's size, e.g. an override of 30 on a disk of
		// 25 needs targets of 30.
		Long sysValue = sizeInfo == null ? null : sizeInfo.get(dev.getName());
		if (sysValue != null)
		{
			size = sysValue;
		}
		else
		{
			size = dev.getSize();
		}
	}

	@Override
	protected String getLabel()
	{
		return BareMetalRestorePlan.describeDevice(device, size);
	}
	
	@Override
	protected String getKey()
	{
		return device.getName();
	}
	
	/**
	 * Finds the device in the target devices with the same key and size as the source device, or else the device with the same key and a bigger size if exactKeyMatch is true, otherwise the smallest candidate that is big enough.
	 * 
	 * @param candidates a map of candidate disks
	 * @param exactKeyMatch whether to favor a device matches the key from the source device whilst size are not the same
	 * @return the device that matches with the source device by size first, then by size and name
	 */
	protected Disk findMatchingDisk(Map<String, Disk> candidates, boolean exactKeyMatch)
	{
		// A same-name disk of exactly the needed size always wins.
		Disk device0 = candidates.get(device.getName());
		if (device0 != null && device0.getSize() == size)
		{
			return device0;
		}
		// A same-name disk that is too small is treated as absent.
		if (device0 != null && device0.getSize() < size)
		{
			device0 = null;
		}
		if (exactKeyMatch && device0 != null)
		{
			return device0;
		}
		// Otherwise the smallest candidate that is big enough wins, with the first kept on equal
		// sizes. If none fits, null is returned.
		for (Disk candidate : candidates.values())
		{
			if (candidate.getSize() < size)
			{ // Not enough size to hold it
				continue;
			}
			if (device0 == null)
			{ // Find the minimum one to be restored to
				device0 = candidate;
			}
			else if (candidate.getSize() < device0.getSize())
			{
				device0 = candidate;
			}
		}
		return device0;
	}
}
