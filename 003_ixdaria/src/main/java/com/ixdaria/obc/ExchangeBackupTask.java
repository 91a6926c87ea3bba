/*
 * Overrides both hooks of `AbstractBackupTask`, so `execute` runs an `ExchangePrimaryTask` seeded
 * to the destination and then an `ExchangeSecondaryTask` seed-loaded from it. Each hook builds its
 * task only from the arguments `execute` passes.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;

public class ExchangeBackupTask extends AbstractBackupTask
{
	public ExchangeBackupTask(AppConfig context, BackupSet profile, String sourceName, String userName, String destination, BackupSetEvent backupSetEvent)
	{
		super(context, profile, sourceName, userName, destination, backupSetEvent);
	}

	// ------------------------------------------------------------- Methods

	protected PrimaryTask createPrimaryTask(AppConfig context, BackupSet profile, String sourceName, String userName, BackupSetEvent backupSetEvent)
		throws MSExchangeExpt
	{
		return new ExchangePrimaryTask(context, profile, sourceName, userName, backupSetEvent);
	}

	protected SecondaryTask createSecondaryTask(AppConfig context, BackupSet profile, String sourceName, String userName, BackupSetEvent backupSetEvent)
		throws MSExchangeExpt, IOException
	{
		// The secondary task takes the same arguments as the primary plus the literal "F".
		// Building it can also fail with `IOException`, which stops `execute` before either task
		// runs.
		return new ExchangeSecondaryTask(context, profile, sourceName, userName, backupSetEvent, "F");
	}
}
