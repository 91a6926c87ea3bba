package com.ixdaria.afc.util;

/** A RetryTimer under the names the cloud sources use. */
public class RetryCounter extends RetryTimer
{
	public static final long DEFAULT_DELAY = DEFAULT_POLICY;

	public RetryCounter(long firstDelay, int factor, int maxRetry)
	{
		super(firstDelay, factor, maxRetry);
	}

	public long getDelay()
	{
		return getNextDelay();
	}

	public void waitForRetry(Object lock) throws InterruptedException
	{
		sleep(lock);
	}
}
