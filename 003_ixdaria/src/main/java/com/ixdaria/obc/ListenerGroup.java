/*
 * Sends each lifecycle callback to every listener in the inherited listeners collection, in
 * iteration order. Each method casts that collection to LinkedList<Listener>. An exception from
 * one listener propagates and skips the listeners after it.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.GeneralEvent;

import java.util.LinkedList;

public class ListenerGroup extends GeneralEvent
{
    public void onStart()
    {
        for (Listener listener : (LinkedList<Listener>) listeners)
            listener.onStart();
    }

    public void onStop()
    {
        for (Listener listener : (LinkedList<Listener>) listeners)
            listener.onStop();
    }

    public void onEvent(Event event)
    {
        for (Listener listener : (LinkedList<Listener>) listeners)
            listener.onEvent(event);
    }

    public void onUpdate(Event event)
    {
        for (Listener listener : (LinkedList<Listener>) listeners)
            listener.onUpdate(event);
    }

    public void onComplete(Event event)
    {
        for (Listener listener : (LinkedList<Listener>) listeners)
            listener.onComplete(event);
    }
}
