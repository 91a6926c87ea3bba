package com.ixdaria.afc.util;

import com.ixdaria.afc.event.ObjectEvent;

/** A StatusListener that ignores everything; subclasses override what they need. */
public abstract class LogListenerAdapter implements StatusListener
{
	public void onLogInfo(ObjectEvent event)
	{
	}

	public void onLogWarn(ObjectEvent event)
	{
	}

	public void onLogError(ObjectEvent event)
	{
	}
}
