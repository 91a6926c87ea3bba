/*
 * Represents a partition of a given disk, stored under its name without a leading "/dev/" prefix,
 * and never restorable. Once marked skipped, createPlan returns null; otherwise it builds a fresh
 * partition plan for the parent disk.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.cloudbacko.core.bset.nixbaremetal.Logger;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class PartitionDevice extends Partition
{
	private Disk parent;
	
	private boolean skipped;
	
	protected PartitionDevice(String dev, Disk parent)
	{
		super(dev);
		this.parent = parent;
		if (dev.startsWith("/dev/"))
		{
			// For example, "/dev/sda1" becomes "sda1"; names without the prefix are kept as given.
			name = dev.substring(("/dev/").length());
		}
		else
		{
			name = dev;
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
		return false;
	}
	
	void setSkipped(boolean skip)
	{
		skipped = skip;
	}
	
	public PartitionPlan createPlan(Logger logger, File tmpDir) throws IOException
	{
		if (skipped)
		{
			return null;
		}
		return buildPlan(logger, tmpDir, parent);
	}
	
	static PartitionPlan buildPlan(Logger logger, File tmpDir, Disk parent) throws IOException
	{
		return new PartitionPlan(logger, tmpDir, parent, new FreeSpaceTracker(new LinkedList<>(), true, parent));
	}
}
