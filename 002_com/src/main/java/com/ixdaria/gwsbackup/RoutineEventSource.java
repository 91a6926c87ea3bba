/*
 * Lets any number of listeners hear each run of the routine job; fire records the run time and
 * then calls the listeners in the order they were added.
 */
package com.ixdaria.gwsbackup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners each time the routine job has run.
 */
public class RoutineEventSource
{
	/**
	 * A copy-on-write list, so listeners may be added or removed from other threads, or from
	 * inside a callback, while fire is iterating.
	 */
	private final List<RoutineEventListener> listeners = new CopyOnWriteArrayList<RoutineEventListener>();

	private volatile long lastRun = 0;

	public void addListener(RoutineEventListener l)
	{
		listeners.add(l);
	}

	public void removeListener(RoutineEventListener l)
	{
		listeners.remove(l);
	}

	public long getLastRun()
	{
		return lastRun;
	}

	public void fire()
	{
		// Set before the listeners run, so a listener calling getLastRun sees this run's time; an
		// exception from a listener skips the later ones and goes to the caller.
		lastRun = System.currentTimeMillis();
		for (RoutineEventListener l : listeners)
		{
			l.onEvent(this);
		}
	}
}
