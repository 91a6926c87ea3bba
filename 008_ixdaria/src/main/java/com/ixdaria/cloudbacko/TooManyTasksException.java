/*
 * Signals that every download slot was busy. waitForRetry returns at once if the active count has
 * dropped below the limit; otherwise it waits on the pool's monitor for up to 300000 ms.
 */
package com.ixdaria.cloudbacko;

public class TooManyTasksException extends RetryableRequestException
{
	private int maxTasks;
	final RestoreCacheManager owner;

	TooManyTasksException(RestoreCacheManager cache, int maxTasks, String s)
	{
		super(s);
		this.owner = cache;
		this.maxTasks = maxTasks;
	}

	@Override
	protected void waitForRetry() throws InterruptedException
	{
		synchronized (owner.downloadSlots)
		{
			if (owner.downloadSlots.getActiveCount() < maxTasks)
			{
				return;
			}
			owner.downloadSlots.wait(300000L);
		}
	}
	
}
