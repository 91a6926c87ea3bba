/*
 * Overrides only the secondary hook, so `execute` creates no primary task and skips seeding. It
 * runs one `HyperVSecondaryTask`, seed-loaded from the destination.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;

public class VirtualMachineBackupTask extends AbstractBackupTask
{
	public VirtualMachineBackupTask(AppConfig context, BackupSet profile, String sourceName, String userName, String destination, BackupSetEvent backupSetEvent)
	{
		super(context, profile, sourceName, userName, destination, backupSetEvent);
	}

	// ------------------------------------------------------------- Methods

	protected SecondaryTask createSecondaryTask(AppConfig context, BackupSet profile, String sourceName, String userName, BackupSetEvent backupSetEvent)
		throws MSVMExpt, ConnectionException, ResourceException, IOException, InterruptedException
	{
		// Like the other secondary hooks, this one passes the trailing literal "F". Any failure
		// building the task ends `execute` before anything runs.
		return new HyperVSecondaryTask(context, profile, sourceName, userName, backupSetEvent, "F");
	}
}
