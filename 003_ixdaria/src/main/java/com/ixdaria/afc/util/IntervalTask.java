package com.ixdaria.afc.util;

/** A PeriodicTask with its interval in milliseconds. */
public class IntervalTask extends PeriodicTask
{
	public IntervalTask(long interval)
	{
		super(interval);
	}
}
