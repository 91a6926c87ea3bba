package com.ixdaria.afc.cloud;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of an event source; safe to change while events are fired.
 */
public class ListenerSupport<L>
{
	private final List<L> listeners = new CopyOnWriteArrayList<L>();

	public void addListener(L listener)
	{
		listeners.add(listener);
	}

	public void removeListener(L listener)
	{
		listeners.remove(listener);
	}

	public List<L> getListeners()
	{
		return listeners;
	}
}
