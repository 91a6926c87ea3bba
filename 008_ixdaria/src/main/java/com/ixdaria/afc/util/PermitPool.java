package com.ixdaria.afc.util;

/** A number of permits for tasks run side by side; see TaskRunner. */
public class PermitPool extends TaskRunner
{
	private final int capacity;

	public PermitPool(int capacity)
	{
		super("PermitPool", capacity);
		this.capacity = capacity;
	}

	public int getCapacity()
	{
		return capacity;
	}
}
