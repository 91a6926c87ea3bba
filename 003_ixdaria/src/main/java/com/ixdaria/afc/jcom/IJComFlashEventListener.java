package com.ixdaria.afc.jcom;

import java.util.EventListener;

/**
 * Events of the Flash ActiveX control.
 */
public interface IJComFlashEventListener extends EventListener
{
	public void OnReadyStateChange(long state);

	public void OnProgress(long percentDone);

	public void FSCommand(String command, String args);
}
