package com.ixdaria.obc;

/** The queue of pending work items of a backup set. */
public interface TaskQueue
{
	/** The next item, or null when the queue is empty. */
	Object take();
}
