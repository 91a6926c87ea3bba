/*
 * Sets up a local change-file backup by forwarding the profile, local database, event sink, both
 * boolean flags and the local task to BackupSetChangeFileLocal.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.BackupSetChangeFileLocal;
import com.ixdaria.obc.core.bset.file.LocalBackupBdb;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;

public class FileBackupTaskWithFlags extends BackupSetChangeFileLocal {
	public FileBackupTaskWithFlags(AppConfig config, BackupSet profile, LocalBackupBdb bdb, BackupSetEvent event, boolean forceUpdate, boolean isLocal, LocalBackupTask task) {
		// the two flags are handed on in swapped order
		super(config, profile, bdb, event, isLocal, forceUpdate, task);
	}
}
