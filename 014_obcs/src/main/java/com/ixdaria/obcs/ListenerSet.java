package com.ixdaria.obcs;

/**
 * The listeners of one child program of a database scheduler, handed to ProcessLauncher.
 */
public class ListenerSet extends ProcessCaller
{
	public void add(AbstractListener l)
	{
		addListener(l);
	}

	public void remove(AbstractListener l)
	{
		removeListener(l);
	}
}
