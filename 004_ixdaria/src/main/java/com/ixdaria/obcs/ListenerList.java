package com.ixdaria.obcs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of listeners; getListeners returns a copy, safe to walk while listeners change.
 */
public class ListenerList
{
	private final List listeners = new ArrayList();

	public synchronized void addListener(Object l)
	{
		listeners.add(l);
	}

	public synchronized void removeListener(Object l)
	{
		listeners.remove(l);
	}

	public synchronized Collection getListeners()
	{
		return new ArrayList(listeners);
	}
}
