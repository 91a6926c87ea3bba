/*
 * Holds handlers in a list that every method guards with the instance lock.
 */
package com.ixdaria.afc.util;

import java.util.ArrayList;
import java.util.List;

/** The EventHandlers registered with a task. */
public class EventHandlerList
{
	private final List<EventHandler> handlers = new ArrayList<>();

	public synchronized void addHandler(EventHandler handler)
	{
		handlers.add(handler);
	}

	public synchronized void removeHandler(EventHandler handler)
	{
		handlers.remove(handler);
	}

	public synchronized List<EventHandler> getHandlers()
	{
		// A copy lets callers loop over it while others add or remove handlers.
		return new ArrayList<>(handlers);
	}
}
