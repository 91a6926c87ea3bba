package com.ixdaria.afc.util;

/**
 * A task that runs on a thread and can be asked to stop.
 */
public interface StoppableRunnable extends Runnable
{
	/** Asks the task to stop; it ends as soon as it can. */
	void shutdown();
}
