package com.ixdaria.afc.util;

/** A task run on its own thread that its monitor may ask to stop, or reset for another run. */
public interface MonitoredTask extends Runnable
{
	boolean shouldStop(TaskMonitor monitor);

	void reset();
}
