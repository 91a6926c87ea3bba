package com.ixdaria.afc.util;

/** A unit of work queued by path; a queue runs it and then calls cleanup. */
public interface QueueTask extends CancellableTask
{
	String getPath();

	void cleanup();

	/** Whether the given task does the same work, so that only one of them is queued. */
	default boolean isSameTask(CancellableTask task)
	{
		return false;
	}

	default boolean isEnabled()
	{
		return true;
	}

	default String getName()
	{
		return getPath();
	}
}
