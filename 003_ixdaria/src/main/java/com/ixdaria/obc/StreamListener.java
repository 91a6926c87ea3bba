package com.ixdaria.obc;

/** A Listener that takes the entry events only: start, progress and completion of each entry. */
public abstract class StreamListener implements Listener
{
	public void onStart()
	{
	}

	public void onStop()
	{
	}

	public void onEvent(Event event)
	{
		onStart(event);
	}

	public void onUpdate(Event event)
	{
		onProgress(event);
	}

	public void onStart(Event event)
	{
	}

	public void onProgress(Event event)
	{
	}

	public void onComplete(Event event)
	{
	}
}
