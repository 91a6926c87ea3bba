package com.ixdaria.obc;

import java.util.EventListener;

/**
 * Base of the listeners that a RestoreContext (restore, decrypt, delete and search progress)
 * hands its events to; each subclass overrides the RestoreListener callbacks it handles.
 */
public abstract class EventListener2 implements EventListener, RestoreListener
{
}
