/*
 * FileBackupWithOptions is a thin subclass of BackupSetChangeFileLocal. Its constructor only
 * forwards the app config, backup set, local database, event sink, the two path flags and the
 * local backup task.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.BackupSetChangeFileLocal;
import com.ixdaria.obc.core.bset.file.LocalBackupBdb;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;

public class FileBackupWithOptions extends BackupSetChangeFileLocal {
    public FileBackupWithOptions(AppConfig appConfig, BackupSet backupSet, LocalBackupBdb bdb, BackupSetEvent event, boolean hasAbsolutePath, boolean isLocalCopy, LocalBackupTask localBackupTask) {
        // The superclass takes isLocalCopy before hasAbsolutePath, the reverse of this
        // constructor's parameter order.
        super(appConfig, backupSet, bdb, event, isLocalCopy, hasAbsolutePath, localBackupTask);
    }
}
