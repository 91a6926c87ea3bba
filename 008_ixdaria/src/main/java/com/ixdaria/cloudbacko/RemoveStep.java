package com.ixdaria.cloudbacko;

/** Removes every partition of a disk. */
public class RemoveStep extends PlanStep
{
	RemoveStep(Disk disk)
	{
		super(disk);
	}
}
