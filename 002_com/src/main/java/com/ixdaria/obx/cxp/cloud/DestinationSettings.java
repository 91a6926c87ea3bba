package com.ixdaria.obx.cxp.cloud;

import java.util.List;

/**
 * The destinations of a backup set.
 */
public class DestinationSettings
{
	private final List<AbstractDestination> destinationList;

	public DestinationSettings(List<AbstractDestination> destinationList)
	{
		this.destinationList = destinationList;
	}

	public List<AbstractDestination> getDestinationList()
	{
		return destinationList;
	}

	/**
	 * How many destinations a backup runs to at the same time: all of them.
	 */
	public int getConcurrencyLevel()
	{
		return Math.max(1, destinationList.size());
	}

	public AbstractDestination getDestination(String id)
	{
		for (AbstractDestination d : destinationList)
		{
			if (d.getID().equals(id))
				return d;
		}
		return null;
	}
}
