package com.ixdaria.obc;

import com.ixdaria.afc.event.ObjectEvent;

/**
 * A DeltaEventListener that ignores every event; subclasses take the ones they want.
 */
public class DeltaEventAdapter implements DeltaEventListener
{
	public void onDeltaStart(ObjectEvent event)
	{
	}

	public void onDeltaPercent(ObjectEvent event)
	{
	}

	public void onDeltaEnd(ObjectEvent event)
	{
	}

	public void onDeltaError(ObjectEvent event)
	{
	}
}
