/*
 * FileBackupTask2 is a thin subclass of BackupSetChangeFile. Its constructor forwards its
 * arguments unchanged except the fifth superclass argument, which it fixes to false; all behaviour
 * is inherited.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.BackupSetChangeFile;
import com.ixdaria.obc.core.bset.file.RemoteBdb;

public class FileBackupTask2 extends BackupSetChangeFile {
    public FileBackupTask2(AppConfig appConfig, BackupSet backupSet, RemoteBdb bdb, BackupSetEvent event, MsSvr08FileRpcClasses msSvr08FileRpcClasses) {
        super(appConfig, backupSet, bdb, event, false, msSvr08FileRpcClasses);
    }
}
