package com.ixdaria.afc.util;

/** Something waiting in a work queue. */
public interface QueueItem
{
	/** Whether this item has to wait for the given one (queued before it or running) to end. */
	default boolean matches(QueueItem other)
	{
		return false;
	}
}
