package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.BackupTask;
import com.ixdaria.obc.core.bset.file.FileChangeHandler;
import com.ixdaria.obc.core.bset.file.RemoteBdb;

public class FileBackupTask extends BackupTask {

	public FileBackupTask(AppConfig appConfig, BackupSet backupSet, RemoteBdb remoteBdb, BackupSetEvent source, String appVersion, FileChangeHandler fileNotesHandler) {
		super(appConfig, backupSet, remoteBdb, source, appVersion, fileNotesHandler);
	}

	/**
	 * Always allowed, so nothing gated on isAllowed() is ever refused for this task.
	 */
	protected boolean isAllowed() {
		return true;
	}

}
