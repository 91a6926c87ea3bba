package com.ixdaria.afc.util;

import com.ixdaria.afc.event.ObjectEvent;

/** An EventHandler that ignores everything; subclasses override what they need. */
public abstract class EventHandlerAdapter implements EventHandler
{
	public void onInfo(ObjectEvent event)
	{
	}

	public void onWarning(ObjectEvent event)
	{
	}

	public void onError(ObjectEvent event)
	{
	}

	public void onPermissionError(String message, String accessibility)
	{
	}
}
