/*
 * Overrides both hooks, so `AbstractBackupTask.execute` seeds and runs a `LotusPrimaryTask` first,
 * then seed-loads and runs a `LotusSecondaryTask`. The hooks use only the arguments passed in.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;

public class LotusFullBackupTask extends AbstractBackupTask
{
	public LotusFullBackupTask(AppConfig context, BackupSet profile, String sourceName, String userName, String destination, BackupSetEvent backupSetEvent)
	{
		super(context, profile, sourceName, userName, destination, backupSetEvent);
	}

	// ------------------------------------------------------------- Methods

	protected PrimaryTask createPrimaryTask(AppConfig context, BackupSet profile, String sourceName, String userName, BackupSetEvent backupSetEvent)
		throws LotusExpt
	{
		return new LotusPrimaryTask(context, profile, sourceName, userName, backupSetEvent);
	}

	protected SecondaryTask createSecondaryTask(AppConfig context, BackupSet profile, String sourceName, String userName, BackupSetEvent backupSetEvent)
		throws IOException
	{
		// Takes the primary's arguments plus the literal "F". Its `IOException` surfaces from
		// `execute` before the primary has run.
		return new LotusSecondaryTask(context, profile, sourceName, userName, backupSetEvent, "F");
	}
}
