package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.LocalBackupBdb;
import com.ixdaria.obc.core.bset.file.BackupSetChangeFileLocal;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;

public class ShadowProtectFileTask extends BackupSetChangeFileLocal
{
    /**
     * Default constructer of <code>ShadowProtectFileTask</code>
     *
     * @param appConfig <code>AppConfig</code> the config object of the software
     * @param backupSet <code>BackupSet</code> the backup set instance
     * @param bdb <code>LocalBackupBdb</code> the backup database implemetation
     * @param eventReference <code>BackupSetEvent</code> a reference of event
     *    launched during the backup transaction
     * @param wholeVolume <code>boolean</code> passed to the superclass after useSyntheticFullBackupDB
     * @param useSyntheticFullBackupDB <code>boolean</code> passed to the superclass before wholeVolume
     * @param overDriveTask <code>LocalBackupTask</code> the job to overdrive
     */
    public ShadowProtectFileTask(AppConfig appConfig, BackupSet backupSet, LocalBackupBdb bdb, BackupSetEvent eventReference, boolean wholeVolume, boolean useSyntheticFullBackupDB, LocalBackupTask overDriveTask) {
        // The superclass gets useSyntheticFullBackupDB before wholeVolume, the reverse of this
        // constructor's parameter order. Callers must follow this constructor's order.
        super(appConfig, backupSet, bdb, eventReference, useSyntheticFullBackupDB, wholeVolume, overDriveTask);
    }    
}
