package com.ixdaria.afc.util;

import com.ixdaria.afc.event.ObjectEvent;

import java.util.EventListener;

/** Receives the log lines of a running job. */
public interface StatusListener extends EventListener
{
	void onLogInfo(ObjectEvent event);

	void onLogWarn(ObjectEvent event);

	void onLogError(ObjectEvent event);
}
