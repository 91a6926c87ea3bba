package com.ixdaria.obc;

import com.ixdaria.afc.event.ObjectEvent;

import java.util.EventListener;

/** Receives the output lines, error lines and exit status of a command run by ProcessRunner. */
public interface CommandListener extends EventListener
{
	void onOutput(ObjectEvent event);

	void onError(ObjectEvent event);

	void onExit(ObjectEvent event);
}
