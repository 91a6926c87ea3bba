/*
 * Overrides only the secondary hook, so `execute` runs just one `FileSecondaryTask`, seed-loaded
 * from the destination. An `MsWindowsSystemBackup` built from the profile's root directory at
 * construction time is handed to that task.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;

public class InventoryBackupTask extends AbstractBackupTask
{
	protected MsWindowsSystemBackup inventoryTree = null;

	// --------------------------------------------------------- Constructors

	public InventoryBackupTask(AppConfig context, BackupSet profile, String sourceName, String userName, String destination,
														 BackupSetEvent backupSetEvent) throws InventoryException
	{
		super(context, profile, sourceName, userName, destination, backupSetEvent);

		String inventoryName = profile.getRootDir();
		// Built once per task object, so every call to `execute` on this object hands the same
		// tree to a newly created `FileSecondaryTask`.
		inventoryTree = new MsWindowsSystemBackup(context, inventoryName, profile);
	}

	// ------------------------------------------------------------- Methods

	protected SecondaryTask createSecondaryTask(AppConfig context, BackupSet profile, String sourceName, String userName, BackupSetEvent backupSetEvent)
		throws InventoryException, IOException
	{
		// No primary task is created, so this secondary task is the only one `execute` runs.
		return new FileSecondaryTask(context, inventoryTree, profile, sourceName, userName, backupSetEvent, "F");
	}
}
