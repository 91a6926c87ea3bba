/*
 * Holds status listeners in a list that every method guards with the instance lock.
 */
package com.ixdaria.afc.util;

import java.util.ArrayList;
import java.util.List;

/** The StatusListeners registered with a job. */
public class ListenerRegistry
{
	private final List<StatusListener> listeners = new ArrayList<>();

	public synchronized void add(StatusListener listener)
	{
		listeners.add(listener);
	}

	public synchronized void remove(StatusListener listener)
	{
		listeners.remove(listener);
	}

	public synchronized List<StatusListener> getListeners()
	{
		// A copy lets callers loop over it while others add or remove listeners.
		return new ArrayList<>(listeners);
	}
}
