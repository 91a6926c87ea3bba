/*
 * Local change-file type for VMware sets. It forwards all arguments to BackupSetChangeFileLocal,
 * inserting a fixed true after careCase, and adds no behaviour of its own.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.LocalBackupBdb;
import com.ixdaria.obc.core.bset.file.BackupSetChangeFileLocal;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;

public class VMwareFolderBackupTask extends BackupSetChangeFileLocal
{
    public VMwareFolderBackupTask( AppConfig config, BackupSet backupSet, LocalBackupBdb taskModule, BackupSetEvent backupSetEvent, boolean careCase, LocalBackupTask localBackupTask )
    {
        super( config, backupSet, taskModule, backupSetEvent, careCase, true, localBackupTask );
    } 

}
