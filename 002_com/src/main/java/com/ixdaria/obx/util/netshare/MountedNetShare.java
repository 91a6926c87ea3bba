/*
 * Records one mounted network share, the caller that mounted it and when.
 */
package com.ixdaria.obx.util.netshare;

/**
 * A network share mounted by the manager, and who mounted it.
 */
public class MountedNetShare
{
	private final NetShareSource source;

	private final String caller;

	/**
	 * Set when this object is made, in milliseconds since the epoch, not read from the system's
	 * mount.
	 */
	private final long mountTime = System.currentTimeMillis();

	public MountedNetShare(NetShareSource source, String caller)
	{
		this.source = source;
		this.caller = caller;
	}

	public NetShareSource getSource()
	{
		return source;
	}

	public String getCaller()
	{
		return caller;
	}

	public long getMountTime()
	{
		return mountTime;
	}

	@Override
	public String toString()
	{
		return "Mounted " + source + " by " + caller;
	}
}
