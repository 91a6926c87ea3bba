/*
 * Overrides both hooks, so `AbstractBackupTask.execute` seeds and runs a `LotusAltPrimaryTask`,
 * then seed-loads and runs a `LotusAltSecondaryTask`. This is the same flow as
 * `LotusFullBackupTask`, with the Alt task classes.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;

public class LotusIncrementalBackupTask extends AbstractBackupTask
{
	public LotusIncrementalBackupTask(AppConfig context, BackupSet profile, String sourceName, String userName, String destination, BackupSetEvent backupSetEvent)
	{
		super(context, profile, sourceName, userName, destination, backupSetEvent);
	}

	// ------------------------------------------------------------- Methods

	protected PrimaryTask createPrimaryTask(AppConfig context, BackupSet profile, String sourceName, String userName, BackupSetEvent backupSetEvent)
		throws LotusExpt
	{
		return new LotusAltPrimaryTask(context, profile, sourceName, userName, backupSetEvent);
	}

	protected SecondaryTask createSecondaryTask(AppConfig context, BackupSet profile, String sourceName, String userName, BackupSetEvent backupSetEvent)
		throws IOException
	{
		// Takes the primary's arguments plus the literal "F". Its `IOException` ends `execute`
		// before the primary task runs.
		return new LotusAltSecondaryTask(context, profile, sourceName, userName, backupSetEvent, "F");
	}
}
