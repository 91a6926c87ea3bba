/*
 * Marks the owning agent as interrupted on a stop, cancel, abort or shutdown request. All four set
 * true and nothing here clears it. The option classes poll checkInterrupted on the same owner.
 */
package com.ixdaria.obc;

import static com.ixdaria.obc.ExchangeBackupAgent.setInterrupted;

import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.ObjectEvent;

class StatusFlagListener extends EventListenerAdapter
{
	private final ExchangeBackupAgent owner;
	
	StatusFlagListener(ExchangeBackupAgent owner)
	{
		this.owner = owner;
	}

    public void onStopRequested(ObjectEvent event)
    {
        setInterrupted(owner, true);
    }

    public void onCancelRequested(ObjectEvent event)
    {
        setInterrupted(owner, true);
    }

    public void onAbortRequested(ObjectEvent event)
    {
        setInterrupted(owner, true);
    }

    public void onShutdownRequested(ObjectEvent event)
    {
        setInterrupted(owner, true);
    }

}
