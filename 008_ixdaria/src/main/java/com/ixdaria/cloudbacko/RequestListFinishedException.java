/*
 * Signals that a chunk request reached a download request list that had already finished.
 * waitForRetry returns once that key is gone from activeDownloads, or after waiting up to 300000
 * ms.
 */
package com.ixdaria.cloudbacko;

public class RequestListFinishedException extends RetryableRequestException
{
	private String taskKey;
	final RestoreCacheManager owner;

	RequestListFinishedException(RestoreCacheManager cache, String taskKey, String s)
	{
		super(s);
		this.owner = cache;
		this.taskKey = taskKey;
	}

	@Override
	protected void waitForRetry() throws InterruptedException
	{
		synchronized (owner.downloadSlots)
		{
			if (!owner.activeDownloads.containsKey(taskKey))
			{
				return;
			}
			owner.downloadSlots.wait(300000L);
		}
	}
	
}
