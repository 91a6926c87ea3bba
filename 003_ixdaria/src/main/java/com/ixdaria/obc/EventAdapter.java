package com.ixdaria.obc;

/**
 * No-op versions of the four BroadcastListener callbacks, so subclasses override only the ones
 * they need.
 */
public abstract class EventAdapter implements BroadcastListener
{
	public void onFirst() {}

	public void onSecond() {}

	public void onThird() {}

	public void onFourth() {}
}
