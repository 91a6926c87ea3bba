/*
 * Overrides both hooks, so `AbstractBackupTask.execute` seeds and runs an `SqlPrimaryTask` first,
 * then seed-loads and runs an `SqlSecondaryTask`. Both are built only from the arguments passed
 * in.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.SQLServerExpt.UnableToLoadLibrary;
import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;

public class SqlServerBackupTask extends AbstractBackupTask
{
	public SqlServerBackupTask(AppConfig context, BackupSet profile, String sourceName, String userName, String destination, BackupSetEvent backupSetEvent)
	{
		super(context, profile, sourceName, userName, destination, backupSetEvent);
	}

	// ------------------------------------------------------------- Methods

	protected PrimaryTask createPrimaryTask(AppConfig context, BackupSet profile, String sourceName, String userName, BackupSetEvent backupSetEvent)
		throws UnableToLoadLibrary
	{
		// The primary is created before the secondary, so an `UnableToLoadLibrary` here ends
		// `execute` before either task is built or run.
		return new SqlPrimaryTask(context, profile, sourceName, userName, backupSetEvent);
	}

	protected SecondaryTask createSecondaryTask(AppConfig context, BackupSet profile, String sourceName, String userName, BackupSetEvent backupSetEvent)
		throws UnableToLoadLibrary, IOException
	{
		// Takes the primary's arguments plus the literal "F", and can also fail with
		// `IOException`.
		return new SqlSecondaryTask(context, profile, sourceName, userName, backupSetEvent, "F");
	}
}
