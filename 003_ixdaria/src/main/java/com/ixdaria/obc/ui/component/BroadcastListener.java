/*
 * Listener that receives the ValueEvent an EventBroadcaster fires.
 */
package com.ixdaria.obc.ui.component;

import com.ixdaria.obc.ValueEvent;

import java.util.EventListener;

public interface BroadcastListener extends EventListener
{
	public void onEvent(ValueEvent event);
}
