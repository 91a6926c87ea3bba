/*
 * Records whether an interrupted event has arrived, so SpoolAndUploadRunner can skip the upload
 * after an interrupted spool.
 */
package com.ixdaria.obc.ui;

import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.ObjectEvent;

public class SpoolInterruptListener extends EventListenerAdapter
{
	protected boolean interrupted = false;

	public void onInterrupted(ObjectEvent event){
		interrupted = true;
	}

	public boolean isInterrupted(){
		return this.interrupted;
	}

}
