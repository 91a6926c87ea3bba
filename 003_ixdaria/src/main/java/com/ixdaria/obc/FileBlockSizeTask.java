/*
 * Subclass of LocalBackupTask that fixes the rolling unit at 256 and otherwise passes its
 * constructor arguments through to the superclass unchanged.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;

public class FileBlockSizeTask extends LocalBackupTask {

	public FileBlockSizeTask(ChangeFileInputBackupSet changeFileInput, AppConfig appConfig, BackupSet backupSet, String appVerNum,
			BackupSetEvent source, String backupSetType, boolean useFarTime) {
		super(changeFileInput, appConfig, backupSet, appVerNum, source, backupSetType, useFarTime);
	}

	/**
	 * absLocPath is ignored, so every path gets 256, whereas FileNotesHandler gives 256 only to
	 * paths with a Notes extension.
	 */
	protected int getRollingUnit(String absLocPath) {
		return 256;
	}

}
