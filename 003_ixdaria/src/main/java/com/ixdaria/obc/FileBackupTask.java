/*
 * Subclass of DatabaseCopyFileFilter whose only addition is an isEnabled override returning true.
 * The constructor forwards all six arguments to the superclass unchanged and in the same order.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.DatabaseCopyFileFilter;
import com.ixdaria.obc.core.bset.file.RequestGenerator;
import com.ixdaria.obc.core.bset.file.RemoteBdb;

public class FileBackupTask extends DatabaseCopyFileFilter {

	public FileBackupTask(AppConfig appConfig, BackupSet backupSet, RemoteBdb remoteBdb, BackupSetEvent source, String appVersion, RequestGenerator fileNotesHandler) {
		super(appConfig, backupSet, remoteBdb, source, appVersion, fileNotesHandler);
	}

	/**
	 * Always enabled, so nothing gated on isEnabled() is ever refused for this task.
	 */
	protected boolean isEnabled() {
		return true;
	}

}
