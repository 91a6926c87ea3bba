/*
 * Adapts an unbounded LinkedBlockingQueue to TaskQueue.
 */
package com.ixdaria.obcs;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * An unbounded first-in first-out TaskQueue.
 */
public class LinkedTaskQueue implements TaskQueue
{
	private final LinkedBlockingQueue queue = new LinkedBlockingQueue();

	public boolean isEmpty()
	{
		return queue.isEmpty();
	}

	/**
	 * Returns null at once when the queue is empty rather than waiting.
	 */
	public Object poll()
	{
		return queue.poll();
	}

	/**
	 * Never waits for room, as the queue has no capacity limit. It throws InterruptedException
	 * only because LinkedBlockingQueue.put declares it.
	 */
	public void put(Object task) throws InterruptedException
	{
		queue.put(task);
	}
}
