package com.ixdaria.cloudbacko;

/**
 * A chunk request that can't be taken now but may be later; the requester waits with
 * {@link #waitForRetry()} and asks again.
 */
public abstract class RetryableRequestException extends Exception
{
	protected RetryableRequestException(String message)
	{
		super(message);
	}

	/**
	 * Waits until the request may be retried (or a bounded time).
	 */
	protected abstract void waitForRetry() throws InterruptedException;
}
