package com.ixdaria.obc;

import com.ixdaria.afc.event.ObjectEvent;

/**
 * A CommandListener whose subclasses override only what they need: output goes to onEvent2 and
 * then logInfo, error output to onEvent3 and then logError, the exit status to onEvent4 and then
 * ignore. Every method does nothing by default.
 */
public abstract class AbstractEventListener implements CommandListener
{
	public AbstractEventListener()
	{
	}

	public void onOutput(ObjectEvent event)
	{
		onEvent2(event);
	}

	public void onError(ObjectEvent event)
	{
		onEvent3(event);
	}

	public void onExit(ObjectEvent event)
	{
		onEvent4(event);
	}

	public void onEvent2(ObjectEvent event)
	{
		logInfo(event);
	}

	public void onEvent3(ObjectEvent event)
	{
		logError(event);
	}

	public void onEvent4(ObjectEvent event)
	{
		ignore(event);
	}

	public void logInfo(ObjectEvent event)
	{
	}

	public void logError(ObjectEvent event)
	{
	}

	public void ignore(ObjectEvent event)
	{
	}
}
