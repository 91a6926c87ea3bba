package com.ixdaria.afc.util;

/** A task that a pool runs on its own thread and may cancel. */
public interface CancellableTask extends ConcurrentTask
{
	/** Asks the task to stop; a task that cannot stop midway runs to its end. */
	default void cancel()
	{
	}
}
