/*
 * Thin subclass of DatabaseCopyFileFilterEx that only forwards its arguments. The superclass call
 * gets enableSymbolicLink before forSelectiveRestore, and localBackupTask before username. That is
 * the reverse of this constructor's order, so keep both lists aligned when editing either.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.LocalBackupBdb;
import com.ixdaria.obc.core.bset.file.DatabaseCopyFileFilterEx;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;

public class FileBackupWithFlags
	extends DatabaseCopyFileFilterEx
{
	public FileBackupWithFlags( AppConfig appConfig, BackupSet backupProfile, LocalBackupBdb remoteBdb, BackupSetEvent event, String username, boolean forSelectiveRestore, boolean enableSymbolicLink, LocalBackupTask localBackupTask )
	{
		super( appConfig, backupProfile, remoteBdb, event, enableSymbolicLink, forSelectiveRestore, localBackupTask, username );
	}
}
