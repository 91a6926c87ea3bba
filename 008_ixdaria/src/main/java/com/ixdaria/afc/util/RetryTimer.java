package com.ixdaria.afc.util;

/**
 * Delays between retries: the first delay, multiplied by the factor after each retry (up to the
 * longest delay), for at most maxRetry retries. sleep waits on the given object, so a notify on
 * it ends the wait early.
 */
public class RetryTimer
{
	/** 15 seconds; doubled six times it is the 960 s callers cap retries at. */
	public static final long DEFAULT_POLICY = 15000L;

	private final int factor;
	private final int maxRetry;
	private final long maxDelay;
	private long delay;
	private int retryCount = 0;

	public RetryTimer(long firstDelay, int factor, int maxRetry)
	{
		this(firstDelay, factor, maxRetry, Long.MAX_VALUE);
	}

	public RetryTimer(long firstDelay, int factor, int maxRetry, long maxDelay)
	{
		this.delay = firstDelay;
		this.factor = Math.max(1, factor);
		this.maxRetry = maxRetry;
		this.maxDelay = maxDelay;
	}

	public synchronized int getRetryCount()
	{
		return retryCount;
	}

	public synchronized boolean isExhausted()
	{
		return retryCount >= maxRetry;
	}

	/** The delay the next sleep waits. */
	public synchronized long getNextDelay()
	{
		return Math.min(delay, maxDelay);
	}

	/** Waits the next delay on the lock (a notifyAll on it ends the wait) and counts the retry. */
	public void sleep(Object lock) throws InterruptedException
	{
		long d = getNextDelay();
		synchronized (lock)
		{
			lock.wait(Math.max(1L, d));
		}
		synchronized (this)
		{
			retryCount++;
			delay = Math.min(maxDelay, delay * factor);
		}
	}
}
