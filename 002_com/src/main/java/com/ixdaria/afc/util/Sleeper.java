package com.ixdaria.afc.util;

/**
 * A sleep that another thread can end early: wakeUp ends the current sleep, cancel ends it and
 * makes every later sleep return at once.
 */
public class Sleeper
{
	private boolean woken = false;
	private boolean cancelled = false;

	/** Sleeps for the time given; returns false when woken or cancelled before it was up. */
	public synchronized boolean sleep(long millis)
	{
		if (cancelled)
			return false;
		long end = System.currentTimeMillis() + millis;
		long left = millis;
		while (!woken && !cancelled && left > 0)
		{
			try
			{
				wait(left);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				break;
			}
			left = end - System.currentTimeMillis();
		}
		boolean full = !woken && !cancelled && left <= 0;
		woken = false;
		return full;
	}

	public boolean await(long millis)
	{
		return sleep(millis);
	}

	public synchronized void wakeUp()
	{
		woken = true;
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
