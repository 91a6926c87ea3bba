package com.ixdaria.gwsbackup;

/**
 * A thread that runs one scheduler task and keeps it for the callers that need the task back.
 */
public class SchedulerThread<T extends Runnable> extends Thread
{
	private final T job;

	public SchedulerThread(T job, String name)
	{
		super(job, name);
		this.job = job;
	}

	public T getJob()
	{
		return job;
	}
}
