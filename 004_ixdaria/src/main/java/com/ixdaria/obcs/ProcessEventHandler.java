package com.ixdaria.obcs;

/**
 * A {@link ProcessListener} that also hears the end of the process.
 */
public abstract class ProcessEventHandler extends ProcessListenerAdapter
{
	public void onFinished(ProcessEvent e)
	{
	}
}
