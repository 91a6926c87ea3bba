package com.ixdaria.obc;

/**
 * A request queue that holds at most the given number of waiting items: enqueue waits for a
 * free slot. A limit of 0 means no limit.
 */
public class SemaphoreLimiter extends BackupOptions
{
	private final int slots;

	public SemaphoreLimiter(int slots)
	{
		this.slots = slots;
	}

	public synchronized void enqueue(Object item) throws InterruptedException
	{
		while (slots > 0 && items.size() >= slots)
		{
			wait();
		}
		add(item);
	}
}
