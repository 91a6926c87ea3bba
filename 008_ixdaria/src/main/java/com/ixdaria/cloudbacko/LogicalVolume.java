/*
 * A volume with its device path, parent disk, size, label and extended and LVM flags. It is built
 * from a device name or copied from another Partition.
 */
package com.ixdaria.cloudbacko;

/** An existing volume of a disk, as scanned or read from the backup's device info. */
public class LogicalVolume extends Partition
{
	private Disk parent;
	boolean extended;
	boolean lvm;

	public LogicalVolume(String dev, Disk parent, long size, String label)
	{
		// A bare name such as sda5 becomes /dev/sda5, and name strips the prefix again.
		super(dev.startsWith("/dev/") ? dev : "/dev/" + dev);
		this.name = path.substring(("/dev/").length());
		this.parent = parent;
		this.size = size;
		this.label = label;
	}

	LogicalVolume(Partition dev)
	{
		super(dev.path);
		name = dev.name;
		size = dev.size;
		label = dev.label;
		parent = dev.getParent();
		lvm = dev.isLvm();
		// Only a LogicalVolume source carries the extended flag. For any other it stays false.
		if (dev instanceof LogicalVolume)
		{
			extended = ((LogicalVolume) dev).extended;
		}
	}

	@Override
	public Disk getParent()
	{
		return parent;
	}

	@Override
	public boolean isRestorable()
	{
		return true;
	}

	public boolean isExtended()
	{
		return extended;
	}

	@Override
	public boolean isLvm()
	{
		return lvm;
	}
}
