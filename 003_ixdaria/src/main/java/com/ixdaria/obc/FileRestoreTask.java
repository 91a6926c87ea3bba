/*
 * Subclass of DatabaseCopyFileFilterEx whose only change is an isEnabled override that returns
 * true. Its constructor takes appVersion fourth but hands it to the superclass last.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.DatabaseCopyFileFilterEx;
import com.ixdaria.obc.core.bset.file.LocalBackupBdb;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;

public class FileRestoreTask extends DatabaseCopyFileFilterEx {

	public FileRestoreTask(AppConfig appConfig, BackupSet backupSet, LocalBackupBdb localBdb, BackupSetEvent src,
			String appVersion, boolean useFarTime, boolean addJournal, LocalBackupTask localTask) {
		// The superclass expects appVersion after localTask, so the argument order here differs
		// from this constructor's own parameters.
		super(appConfig, backupSet, localBdb, src, useFarTime, addJournal, localTask, appVersion);
	}

	/**
	 * Always enabled, so nothing gated on isEnabled() is ever refused for this task.
	 */
	protected boolean isEnabled() {
		return true;
	}

}
