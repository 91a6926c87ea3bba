package com.ixdaria.afc.util;

public class TaskMonitor
{
	private volatile String stopReason = null;

	/** Asks the monitored tasks to stop, for the given reason ("" for none). */
	public void stop(String reason)
	{
		stopReason = (reason == null ? "" : reason);
	}
}
