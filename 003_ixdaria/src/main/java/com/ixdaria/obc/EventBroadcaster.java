/*
 * Keeps registered listeners in order and calls the matching BroadcastListener callback on each
 * one.
 */
package com.ixdaria.obc;

import java.util.EventListener;
import java.util.LinkedList;

public class EventBroadcaster implements RestoreMarker
{
	private LinkedList listeners = new LinkedList();

	public void fireFirst()
	{
		// Iterating over a snapshot lets a listener register others during a broadcast without a
		// ConcurrentModificationException; newly added listeners are called from the next
		// broadcast on.
		Object[] list = listeners.toArray();

		for (int i=0; i<list.length; i++)
		(
			(BroadcastListener)list[i]

		).onFirst();
	}

	public void fireSecond()
	{
		Object[] list = listeners.toArray();

		for (int i=0; i<list.length; i++)
		(
			(BroadcastListener)list[i]

		).onSecond();
	}

	public void fireThird()
	{
		Object[] list = listeners.toArray();

		for (int i=0; i<list.length; i++)
		(
			(BroadcastListener)list[i]

		).onThird();
	}

	public void fireFourth()
	{
		Object[] list = listeners.toArray();

		for (int i=0; i<list.length; i++)
		(
			(BroadcastListener)list[i]

		).onFourth();
	}

	/**
	 * Listeners must implement BroadcastListener, because every fire method casts each entry to
	 * that type.
	 */
	public void addListener(EventListener listener) { listeners.add(listener); }
}
