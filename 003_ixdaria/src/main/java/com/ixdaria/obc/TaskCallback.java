package com.ixdaria.obc;

/**
 * Stops the work that a task started, e.g. when the task is cancelled.
 */
public interface TaskCallback
{
	void stop(String reason);
}
