package com.ixdaria.cloudbacko;

/** One change of a volume-group change set on a disk. */
public abstract class LayoutAction
{
	private final Disk disk;

	protected LayoutAction(Disk disk)
	{
		this.disk = disk;
	}

	public Disk getDisk()
	{
		return disk;
	}
}
