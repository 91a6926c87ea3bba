package com.ixdaria.obx.core.restore.file;

import com.ixdaria.obx.cxp.cloud.AbstractDestination;

/**
 * Where a restore writes: back to the original place, or to another destination.
 */
public class RestoreLocation
{
	public enum TYPE { ORIGINAL, ALTERNATE }

	private final TYPE type;
	private final AbstractDestination destination;

	public RestoreLocation(TYPE type, AbstractDestination destination)
	{
		this.type = type;
		this.destination = destination;
	}

	public TYPE getType()
	{
		return type;
	}

	public boolean isAlternateLocation()
	{
		return type == TYPE.ALTERNATE;
	}

	public AbstractDestination getDestination()
	{
		return destination;
	}
}
