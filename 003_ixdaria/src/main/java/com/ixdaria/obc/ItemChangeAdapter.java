package com.ixdaria.obc;

/**
 * No-op versions of the three ItemChangeListener callbacks, so subclasses override only the ones
 * they handle.
 */
public abstract class ItemChangeAdapter implements ItemChangeListener
{
	public void onFirst(ValueEvent event) {}

	public void onSecond(ValueEvent event) {}

	public void onThird(ValueEvent event) {}
}
