package com.ixdaria.afc.vssdatabase;

import com.ixdaria.afc.event.BackupSetEvent;

/**
 * Messages of a VSS database backup, passed to the backup set's event.
 */
public class VSSDatabaseEvent
{
	private final BackupSetEvent event;

	/** Messages of an event of its own. */
	public VSSDatabaseEvent()
	{
		this(new BackupSetEvent());
	}

	public VSSDatabaseEvent(BackupSetEvent event)
	{
		this.event = event;
	}

	public void fireInfoEvent(Object obj)
	{
		event.fireLogInfoEvent(obj);
	}

	public void fireErrorEvent(Object obj)
	{
		event.fireLogErrorEvent(obj);
	}
}
