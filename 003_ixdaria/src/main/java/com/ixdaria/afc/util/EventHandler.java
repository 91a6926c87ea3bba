package com.ixdaria.afc.util;

import com.ixdaria.afc.event.ObjectEvent;

import java.util.EventListener;

/** Receives the messages of a restore: information, warnings, errors and refused permissions. */
public interface EventHandler extends EventListener
{
	void onInfo(ObjectEvent event);

	void onWarning(ObjectEvent event);

	void onError(ObjectEvent event);

	void onPermissionError(String message, String accessibility);
}
