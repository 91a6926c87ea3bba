/*
 * Keeps action listeners in the order they were added and notifies each of them in that order when
 * fireAction is called.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.RestoreMarker;

import java.util.EventListener;
import java.util.LinkedList;

public class ActionListenerList implements RestoreMarker
{
    private LinkedList listeners;
    
    public ActionListenerList()
    {
        listeners = new LinkedList();
    }

    public void fireAction()
    {
    	// Each element is cast to ActionNotifiable at fire time. An element that does not
    	// implement it throws ClassCastException after earlier listeners have already run.
    	for (int i = 0; i < listeners.size(); i++)
    	{
    		((ActionNotifiable) listeners.get(i)).notifyAction();
    	}
    }

    /**
     * No duplicate check is made: a listener added twice is notified twice, and none can be
     * removed.
     */
    public void addListener(EventListener listener)
    {
    	listeners.add(listener);
    }
}
