/*
 * Sets up a remote change-file backup by passing its collaborators to BackupSetChangeFile, with
 * the superclass's boolean argument fixed to false.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.BackupSetChangeFile;
import com.ixdaria.obc.core.bset.file.RemoteBdb;

public class FileBackupTask4 extends BackupSetChangeFile {
	public FileBackupTask4(AppConfig config, BackupSet profile, RemoteBdb bdb, BackupSetEvent event, SystemStateRpcClasses rpcClasses) {
		super(config, profile, bdb, event, false, rpcClasses);
	}
}
