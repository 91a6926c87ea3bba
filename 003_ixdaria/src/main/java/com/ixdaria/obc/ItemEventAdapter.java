package com.ixdaria.obc;

/**
 * No-op versions of the three ItemEventListener callbacks, so subclasses override only the ones
 * they handle.
 */
public abstract class ItemEventAdapter implements ItemEventListener
{
	public void onFirst(ValueEvent event) {}

	public void onSecond(ValueEvent event) {}

	public void onThird(ValueEvent event) {}
}
