/*
 * Holds registered listeners and, on fireEvent, wraps the given value in a ValueEvent whose source
 * is this broadcaster, passing it to each listener in registration order.
 */
package com.ixdaria.obc.ui.component;

import com.ixdaria.obc.RestoreMarker;
import com.ixdaria.obc.ValueEvent;

import java.util.EventListener;
import java.util.LinkedList;

public class EventBroadcaster implements RestoreMarker
{
	private LinkedList listeners = new LinkedList();

	public EventBroadcaster()
	{
		
	}
	
	public void fireEvent(Object obj)
	{
		ValueEvent event = new ValueEvent(this, obj);
		
		Object[] objs = this.listeners.toArray();
		int size = objs.length;
		
		for(int i = 0; i < size; i++)
		{
			// addListener takes any EventListener, but each one here must be a BroadcastListener
			// or this cast throws ClassCastException.
			BroadcastListener listener = (BroadcastListener)objs[i];
			listener.onEvent(event);
		}
	}
	
	public void addListener(EventListener l)
	{
		this.listeners.add(l);
	}
	
}
