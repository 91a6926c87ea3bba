package com.ixdaria.obc;

import java.util.EventListener;

/** Receives the events of an EventInputStream, through a ListenerGroup. */
public interface Listener extends EventListener
{
	/** The stream starts and stops. */
	void onStart();

	void onStop();

	/** An entry starts (its name and size), advances (bytes so far) and completes. */
	void onEvent(Event event);

	void onUpdate(Event event);

	void onComplete(Event event);
}
