/*
 * Wraps a partition as a work-area choice that is never restorable and carries a flag marking it
 * the default.
 */
package com.ixdaria.cloudbacko;

public class DefaultDevice extends LogicalVolume
{
	private boolean defaultDevice = false;
	
	DefaultDevice(Partition dev, boolean isDefault)
	{
		super(dev);
		defaultDevice = isDefault;
	}

	final String describeDefault()
	{
		return name + " [Default]";
	}
	
	@Override
	public boolean isRestorable()
	{
		return false;
	}
	
	public boolean isDefault()
	{
		return defaultDevice;
	}
}
