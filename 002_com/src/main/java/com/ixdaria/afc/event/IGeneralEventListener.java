package com.ixdaria.afc.event;

import java.util.EventListener;

/**
 * Receives general events (profile loading and the like).
 */
public interface IGeneralEventListener extends EventListener
{
	void onEvent(GeneralEvent<IGeneralEventListener> event);
}
