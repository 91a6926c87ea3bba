package com.ixdaria.obcs;

/**
 * The job queue of a database scheduler's worker: poll takes the head or null.
 */
public interface TaskQueue
{
	boolean isEmpty();

	Object poll();

	void put(Object task) throws InterruptedException;
}
