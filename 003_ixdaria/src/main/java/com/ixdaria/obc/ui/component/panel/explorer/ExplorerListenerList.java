/*
 * Keeps listeners in the order they were added and calls onEvent on each when fired. A listener
 * added twice is called twice. addListener takes any EventListener, but fireEvent casts each one
 * to ExplorerListener.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.RestoreMarker;

import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;

public class ExplorerListenerList implements RestoreMarker
{
	private LinkedList listeners = new LinkedList();

	public void fireEvent()
	{
		Iterator iter = listeners.iterator();
		while (iter.hasNext())
		{
			final ExplorerListener l = (ExplorerListener)iter.next();
			l.onEvent();
		}
	}

	public void addListener(final EventListener l)
	{
		listeners.add(l);
	}
}
