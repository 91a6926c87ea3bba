/*
 * Keeps options-change listeners in the order they were added and passes the same four flags to
 * each of them in that order.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.RestoreMarker;

import java.util.EventListener;
import java.util.LinkedList;

public class OptionsChangeListenerList implements RestoreMarker
{
    private LinkedList listeners;

    public OptionsChangeListenerList()
    {
        listeners = new LinkedList();
    }

    public void fireOptionsChanged(boolean isEnabled,
                                   boolean dwr,
                                   boolean dwp,
                                   boolean sse)
    {
        // Each element is cast to OptionsChangeListener during the call. An element added through
        // addListener that does not implement it throws ClassCastException after earlier listeners
        // have already run.
        for (int i = 0; i < listeners.size(); i++)
        {
            ((OptionsChangeListener)listeners.get(i)).optionsChanged(isEnabled, dwr, dwp, sse);
        }
    }

    /**
     * Accepts any EventListener without a duplicate check, so the same listener added twice is
     * called twice. There is no removal.
     */
    public void addListener(EventListener listener)
    {
        listeners.add(listener);
    }

}
