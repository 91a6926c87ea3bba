package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.LocalBdb;
import com.ixdaria.obc.core.bset.file.LocalFileTask;
import com.ixdaria.obc.core.bset.file.RestoreTask;

public class FileRestoreTask extends RestoreTask {

	public FileRestoreTask(AppConfig appConfig, BackupSet backupSet, LocalBdb localBdb, BackupSetEvent src,
			String appVersion, boolean useFarTime, boolean addJournal, LocalFileTask localTask) {
		super(appConfig, backupSet, localBdb, src, useFarTime, addJournal, localTask, appVersion);
	}

	/**
	 * Always allowed, so nothing gated on isAllowed() is ever refused for this restore task.
	 */
	protected boolean isAllowed() {
		return true;
	}

}
