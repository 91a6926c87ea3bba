/*
 * Sets the owning SQLServerBackupSession's interrupted flag when the backup set is cancelled,
 * stopped, aborted or terminated. backupDatabase registers it only for one backup. executeBackup
 * then returns without checking for the output file.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.ObjectEvent;

// Marks the owning session as interrupted on any of these backup set events
class BackupInterruptListener
	extends EventListenerAdapter
{
	private final SQLServerBackupSession owner;

	BackupInterruptListener( SQLServerBackupSession owner )
	{
		this.owner = owner;
	}

	public void onBackupCancelled( ObjectEvent e )
	{
		SQLServerBackupSession.markInterrupted( owner, true );
	}

	public void onBackupStopped( ObjectEvent e )
	{
		SQLServerBackupSession.markInterrupted( owner, true );
	}

	public void onBackupAborted( ObjectEvent e )
	{
		SQLServerBackupSession.markInterrupted( owner, true );
	}

	public void onBackupTerminated( ObjectEvent e )
	{
		SQLServerBackupSession.markInterrupted( owner, true );
	}
}
