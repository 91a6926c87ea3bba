package com.ixdaria.afc.util;

/** A PeriodicTask with its interval in milliseconds; each interval, and the end, runs refreshProgress. */
public class IntervalTask extends PeriodicTask
{
	public IntervalTask(long interval)
	{
		super(interval);
	}

	protected void onInterval()
	{
		refreshProgress();
	}

	/** The figures once more after the last interval. */
	protected void onFinish()
	{
		refreshProgress();
	}

	/** The periodic action of a subclass (a restore's RequestTask reports its progress). */
	protected void refreshProgress()
	{
	}
}
