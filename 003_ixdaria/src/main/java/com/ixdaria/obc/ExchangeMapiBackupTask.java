/*
 * Overrides only the secondary hook, so `execute` creates no primary task, skips seeding and runs
 * a single `MapiSecondaryTask` seed-loaded from the destination. The message backup manager given
 * at construction is passed into that task. The shorter constructor supplies null for the manager.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;

public class ExchangeMapiBackupTask extends AbstractBackupTask
{
	/**
	 * Read when `createSecondaryTask` runs, not copied at construction. It is null when the
	 * six-argument constructor was used.
	 */
	protected MAPIExMessageBackupManager messageBackupManager;

	// --------------------------------------------------------- Constructors

	public ExchangeMapiBackupTask(AppConfig context, BackupSet profile, String sourceName, String userName, String destination,
																BackupSetEvent backupSetEvent, MAPIExMessageBackupManager messageBackupManager)
	{
		super(context, profile, sourceName, userName, destination, backupSetEvent);
		this.messageBackupManager = messageBackupManager;
	}

	public ExchangeMapiBackupTask(AppConfig context, BackupSet profile, String sourceName, String userName, String destination,
																BackupSetEvent backupSetEvent)
	{
		this(context, profile, sourceName, userName, destination, backupSetEvent, null);
	}

	// ------------------------------------------------------------- Methods

	protected SecondaryTask createSecondaryTask(AppConfig context, BackupSet profile, String sourceName, String userName, BackupSetEvent backupSetEvent)
		throws ConnectionException, ResourceException, IOException, InterruptedException
	{
		// Unlike the other hooks, this one does not pass `userName` on. The task receives the
		// source name, the event, the literal "F" and the manager.
		return new MapiSecondaryTask(context, profile, sourceName, backupSetEvent, "F", messageBackupManager);
	}
}
