package com.ixdaria.obc;

import com.ixdaria.afc.event.EventListenerAdapter2;
import com.ixdaria.afc.event.ObjectEvent;

/**
 * Event listener for delete operation
 */
class DeleteEventListener2 
extends EventListenerAdapter2
{
	/**
	 * Forwards info, warning and error events to the owner's callback.
	 */
	private final DeleteLocalBackupFile owner;
	
	/**
	 * Constructor
	 * @param owner owner
	 */
	DeleteEventListener2(DeleteLocalBackupFile owner)
	{
    		this.owner = owner;
	}

	/**
	 * onInfo handler
	 * @param event event
	 */
	public void onInfo(ObjectEvent event)
	{
		owner.getCallback(owner).notifyInfo(event);
	}

	/**
	 * onWarning handler
	 * @param event event
	 */
	public void onWarn(ObjectEvent event)
	{
		owner.getCallback(owner).notifyWarning(event);
	}

	/**
	 * onError handler
	 * @param event event
	 */
	public void onError(ObjectEvent event)
	{
		owner.getCallback(owner).notifyError(event);
	}

	/**
	 * onDebug handler
	 * @param event event
	 */	 
	public void onDebug(ObjectEvent event)
	{
		// Debug events only go to standard output and are not forwarded to the callback.
		System.out.println(event.toString());
	}	
}
