/*
 * Relays interruption events to a BackupSetChangeFile by setting its stopped flag, which
 * processFile and addOrCompare check before handling each file.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.ObjectEvent;

// Marks the owner as stopped on any of these events.
class BackupSetChangeFileListener extends EventListenerAdapter
{
	private final BackupSetChangeFile owner;
	
	BackupSetChangeFileListener(BackupSetChangeFile owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void onInterruptedByUser(ObjectEvent e)
	{
		// No code in either class resets the flag, so an interrupted instance stays stopped.
		this.owner.stopped = true;
	}

	@Override
	public void onInterruptedByScheduler(ObjectEvent e)
	{
		this.owner.stopped = true;
	}

	@Override
	public void onInterruptedBySystem(ObjectEvent e)
	{
		this.owner.stopped = true;
	}

	@Override
	public void onInterruptedByError(ObjectEvent e)
	{
		this.owner.stopped = true;
	}
}
