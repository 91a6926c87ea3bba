/*
 * Keeps a list of node event listeners and calls each one, in the order they were added, for a
 * node event or for a general event.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.RestoreMarker;

import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;

public class NodeEventDispatcher implements RestoreMarker
{
    /**
     * Entries must be NodeEventListeners, because both fire methods cast each one; adding the same
     * listener twice makes it run twice.
     */
    private LinkedList listeners;

    { // initializer
        listeners = new LinkedList();
    }

    public void fireNodeEvent(ExplorerTreeNode node)
    {
        Iterator e = listeners.iterator();
        while (e.hasNext())
        {
            ((NodeEventListener) e.next()).onNodeEvent(node);
        }

    }

    public void fireEvent()
    {
        Iterator e = listeners.iterator();
        while (e.hasNext())
        {
            ((NodeEventListener) e.next()).onEvent();
        }

    }

    public void addListener(EventListener l)
    {
        listeners.add(l);
    }
}
