/*
 * Specializes the local backup task only by its rolling unit. The constructor passes every
 * argument unchanged to the superclass, which does the actual work.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;

public class BackupFileTask extends com.ixdaria.obc.core.bset.file.LocalBackupTask {
	/**
	 * Creates a new instance of BackupFileTask
	 */
	public BackupFileTask(ChangeFileInputBackupSet inputBSet, AppConfig appCfg, BackupSet bset, String id, BackupSetEvent event, String localPath, boolean isSnapshot) {
		super(inputBSet, appCfg, bset, id, event, localPath, isSnapshot);
	}

	/**
	 * Returns 256 for every id and ignores the argument.
	 */
	protected int getRollingUnit(String id) {
		return 256;
	}
}
