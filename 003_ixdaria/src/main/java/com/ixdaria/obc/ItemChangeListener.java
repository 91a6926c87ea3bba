package com.ixdaria.obc;

import java.util.EventListener;

/**
 * Listener with three callbacks, each receiving a ValueEvent that carries a source and a value.
 */
public interface ItemChangeListener extends EventListener
{
	public void onFirst(ValueEvent event);

	public void onSecond(ValueEvent event);

	public void onThird(ValueEvent event);
}
