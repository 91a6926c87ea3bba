package com.ixdaria.obc;

import com.ixdaria.afc.event.ObjectEvent;

/**
 * Hears the progress of delta generation. onDeltaPercent's payload is an Object[] of the percent
 * (Integer) and the file's display path.
 */
public interface DeltaEventListener
{
	void onDeltaStart(ObjectEvent event);

	void onDeltaPercent(ObjectEvent event);

	void onDeltaEnd(ObjectEvent event);

	void onDeltaError(ObjectEvent event);
}
