/*
 * Pairs one destination with the event that reports on its backup; BackupSetTask builds one for
 * each event whose destination exists and reads both parts when creating and notifying tasks.
 */
package com.ixdaria.mapi;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;

public class DestinationTarget
{
	//~--- fields

	private AbstractDestination destination;

	private BackupSetEvent event;

	public DestinationTarget(AbstractDestination destination, BackupSetEvent event)
	{
		this.destination = destination;
		this.event          = event;
	}

	//~--- get methods

	public AbstractDestination getDestination()
	{
		return destination;
	}

	public BackupSetEvent getEvent()
	{
		return event;
	}
}
