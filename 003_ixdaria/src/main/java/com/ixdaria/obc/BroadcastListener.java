/*
 * Callback contract with four argument-less events, each fired by the matching EventBroadcaster
 * method.
 */
package com.ixdaria.obc;

import java.util.EventListener;

public interface BroadcastListener extends EventListener
{
	public void onFirst();

	public void onSecond();

	public void onThird();

	public void onFourth();
}
