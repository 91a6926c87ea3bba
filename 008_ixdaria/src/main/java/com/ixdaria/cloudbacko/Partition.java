package com.ixdaria.cloudbacko;

/** A volume on a disk: a partition, a logical volume, or a place usable as a work area. */
public abstract class Partition extends StorageItem
{
	protected String label;

	protected Partition(String dev)
	{
		super(dev);
	}

	public abstract Disk getParent();

	public abstract boolean isRestorable();

	public String getVolumeLabel()
	{
		return label;
	}
}
