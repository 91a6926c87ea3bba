package com.ixdaria.afc.util;

/**
 * A sleep that another thread can cut short: wakeUp ends the current sleep, cancel ends it and
 * every later one.
 */
public class SleepTimer
{
	private boolean woken = false;
	private boolean stopped = false;

	/**
	 * Sleeps for the given time, or until wakeUp or cancel is called. Returns false when woken
	 * before the time was up.
	 */
	public synchronized boolean sleep(long millis)
	{
		if (stopped)
			return false;
		long end = System.currentTimeMillis() + millis;
		long left = millis;
		while (!woken && !stopped && left > 0)
		{
			try
			{
				wait(left);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				woken = false;
				return false;
			}
			left = end - System.currentTimeMillis();
		}
		boolean full = !woken && !stopped;
		woken = false;
		return full;
	}

	public boolean pause(long millis)
	{
		return sleep(millis);
	}

	public synchronized void wakeUp()
	{
		woken = true;
		notifyAll();
	}

	public void wake()
	{
		wakeUp();
	}

	public void interrupt()
	{
		wakeUp();
	}

	public synchronized void cancel()
	{
		stopped = true;
		notifyAll();
	}

	public synchronized boolean isStopped()
	{
		return stopped;
	}

	/** Ends the current wait; see wakeUp. */
	public void release()
	{
		wakeUp();
	}

	public boolean waitFor(long millis)
	{
		return sleep(millis);
	}
}
