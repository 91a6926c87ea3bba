package com.ixdaria.afc.util;

/**
 * A job that runs every interval on its own thread until stopped: {@link #runJob()} is called
 * once per interval, the first time one interval after start.
 */
public abstract class PeriodicJob implements Runnable
{
	private final long interval;

	private volatile boolean stopped = false;

	private final Object lock = new Object();

	protected PeriodicJob(long interval)
	{
		this.interval = interval;
	}

	public long getInterval()
	{
		return interval;
	}

	@Override
	public void run()
	{
		while (!stopped)
		{
			synchronized (lock)
			{
				try
				{
					lock.wait(interval);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
			if (stopped)
			{
				return;
			}
			try
			{
				runJob();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	/**
	 * One run of the job.
	 */
	protected abstract void runJob();

	/**
	 * Does the job's work once, now.
	 */
	public abstract void doAction();

	public void stop()
	{
		stopped = true;
		synchronized (lock)
		{
			lock.notifyAll();
		}
	}
}
