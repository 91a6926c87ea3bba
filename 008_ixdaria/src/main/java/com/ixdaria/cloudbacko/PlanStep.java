package com.ixdaria.cloudbacko;

/** One step of a partition plan on a disk. */
public abstract class PlanStep
{
	private final Disk disk;

	protected PlanStep(Disk disk)
	{
		this.disk = disk;
	}

	public Disk getDisk()
	{
		return disk;
	}
}
