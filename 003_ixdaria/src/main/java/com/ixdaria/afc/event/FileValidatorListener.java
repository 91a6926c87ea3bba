/*
 * Receives the info, error and system info events that FileValidatorEvent routes to it by key.
 */
package com.ixdaria.afc.event;

import java.util.EventListener;

public interface FileValidatorListener extends EventListener 
{
	public abstract void onInfo(ObjectEvent event);
	public abstract void onError(ObjectEvent event);
	public abstract void onSystemInfo(ObjectEvent event);
}
