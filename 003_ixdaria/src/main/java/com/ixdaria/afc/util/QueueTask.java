package com.ixdaria.afc.util;

/** A unit of work queued by path; a queue runs it and then calls cleanup. */
public interface QueueTask extends Task, TaskContext, QueueItem
{
	String getPath();

	void cleanup();
}
