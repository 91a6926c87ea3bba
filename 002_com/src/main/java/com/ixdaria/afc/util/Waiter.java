package com.ixdaria.afc.util;

/**
 * A wait that another thread can end early (wakeUp, or notifyAll on the waiter) or end for good
 * (cancel: every later wait returns at once).
 */
public class Waiter
{
	private boolean cancelled = false;

	public synchronized void waitFor(long millis)
	{
		if (cancelled || millis <= 0)
		{
			return;
		}
		try
		{
			wait(millis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	public synchronized void wakeUp()
	{
		notifyAll();
	}

	public synchronized void cancel()
	{
		cancelled = true;
		notifyAll();
	}

	public synchronized boolean isCancelled()
	{
		return cancelled;
	}
}
