/*
 * Keeps one restore stream's listeners and hands each event to every listener, in the order they
 * were added.
 */
package com.ixdaria.cloudbacko;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one restore stream.
 */
public class RestoreStreamListenerList
{
	private final List<RestoreStreamListener> listeners = new CopyOnWriteArrayList<RestoreStreamListener>();

	public void addListener(RestoreStreamListener listener)
	{
		listeners.add(listener);
	}

	public void removeAllListeners()
	{
		listeners.clear();
	}

	public void fireEvent(RestoreStreamEvent event)
	{
		// Iterates a snapshot, so listeners may be added or cleared while an event is being fired.
		for (RestoreStreamListener l : listeners)
			l.streamEvent(event);
	}
}
