/*
 * Calls onValueChanged with the same value on every listener, in the order they were added. Each
 * added listener must be an ExplorerStringListener for the cast in fireValueChanged to succeed.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.RestoreMarker;

import java.util.EventListener;
import java.util.LinkedList;

public class ExplorerStringListenerList implements RestoreMarker
{
	private LinkedList listeners = new LinkedList();

	public void fireValueChanged(String val)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			final ExplorerStringListener l = (ExplorerStringListener)listeners.get(i);
			l.onValueChanged(val);
		}
	}

	public void addListener(final EventListener l)
	{
		listeners.add(l);
	}
}
