package com.ixdaria.obx.util.netshare;

import com.ixdaria.obx.cxp.cloud.AbstractDestination;

/**
 * What a share is mounted for: a destination whose folder lies on it.
 */
public class MountSource
{
	private final AbstractDestination destination;

	public MountSource(AbstractDestination destination)
	{
		this.destination = destination;
	}

	public AbstractDestination getDestination()
	{
		return destination;
	}
}
