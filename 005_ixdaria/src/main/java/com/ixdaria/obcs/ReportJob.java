package com.ixdaria.obcs;

/**
 * A run of a report task given to it by the report scheduler: the report's name and the time the
 * run was due.
 */
public class ReportJob
{
	private final String name;

	private final long dueTime;

	public ReportJob(String name, long dueTime)
	{
		this.name = name;
		this.dueTime = dueTime;
	}

	public String getName()
	{
		return name;
	}

	public long getDueTime()
	{
		return dueTime;
	}
}
