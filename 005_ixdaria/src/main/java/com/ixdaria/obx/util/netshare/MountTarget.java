package com.ixdaria.obx.util.netshare;

/**
 * Where a share is mounted to serve its source (the destination's folder), with the mount's
 * options.
 */
public class MountTarget extends NetShareMountOptions
{
	private final MountSource source;

	public MountTarget(MountSource source)
	{
		this.source = source;
	}

	public MountSource getSource()
	{
		return source;
	}

	public String getPath()
	{
		return source.getDestination().getTopDir();
	}
}
