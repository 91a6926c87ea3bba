package com.ixdaria.obcs;

/**
 * A listener of a ListenerSet: the output, error output and end of a child program, each as a
 * LogEvent.
 */
public abstract class AbstractListener extends ProcessEventHandler
{
	public void onInfo(LogEvent event)
	{
	}

	public void onError(LogEvent event)
	{
	}

	public void onFinish(LogEvent event)
	{
	}

	public void onOutput(ProcessEvent e)
	{
		onInfo(new LogEvent(e.getSource(), e.toString()));
	}

	public void onError(ProcessEvent e)
	{
		onError(new LogEvent(e.getSource(), e.toString()));
	}

	public void onFinished(ProcessEvent e)
	{
		onFinish(new LogEvent(e.getSource(), e.toString()));
	}
}
