/*
 * Keeps result listeners under the object's lock. getListeners hands out a copy, so callers can
 * iterate while others add.
 */
package com.ixdaria.cloudbacko;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of a web UI job.
 */
public class ListenerRegistry
{
	private final List<ResultListener> listeners = new ArrayList<ResultListener>();

	public synchronized void addListener(ResultListener listener)
	{
		listeners.add(listener);
	}

	public synchronized List<ResultListener> getListeners()
	{
		return new ArrayList<ResultListener>(listeners);
	}
}
