package com.ixdaria.afc.util;

/** A fixed set of threads that runs the tasks of one restore stage; see TaskRunner. */
public class TaskExecutor extends TaskRunner
{
	public TaskExecutor(int threadCount)
	{
		super("TaskExecutor", threadCount);
	}
}
