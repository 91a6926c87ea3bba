package com.ixdaria.afc.util;

/**
 * Runs an action at a fixed interval on the thread that runs it, until stopped. Subclasses
 * override doAction (or execute, or onInterval, which doAction reaches by default) and may
 * override onFinish, which runs once after the last action.
 */
public class PeriodicTask implements Runnable
{
	private long interval;
	public volatile boolean stopped = false;
	private final SleepTimer timer = new SleepTimer();

	public PeriodicTask(long interval)
	{
		this.interval = interval;
	}

	public long getInterval()
	{
		return interval;
	}

	public void setInterval(long interval)
	{
		this.interval = interval;
		timer.wakeUp();
	}

	public void run()
	{
		while (!isStopped())
		{
			doAction();
			if (isStopped())
				break;
			timer.sleep(interval);
		}
		onFinish();
	}

	/** The periodic action; by default execute. */
	public void doAction()
	{
		execute();
	}

	/** By default onInterval. */
	public void execute()
	{
		onInterval();
	}

	protected void onInterval()
	{
	}

	/** Runs once on the task's thread after the loop has ended. */
	protected void onFinish()
	{
	}

	/** Hook run by shutdown after the stop request. */
	public void postStop()
	{
	}

	/** Ends the loop after the current action; a sleeping task wakes at once. */
	public void stop()
	{
		stopped = true;
		timer.wakeUp();
	}

	public void shutdown()
	{
		stop();
		postStop();
	}

	/** Same as stop. */
	public void terminate()
	{
		stop();
	}

	public boolean isStopped()
	{
		return stopped;
	}

	/** Runs the next action now instead of at the end of the interval. */
	public void trigger()
	{
		timer.wakeUp();
	}
}
