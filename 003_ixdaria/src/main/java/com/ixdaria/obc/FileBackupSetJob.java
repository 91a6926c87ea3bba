/*
 * Backup task that leaves everything to AbstractBackupTask except its secondary task, a
 * ShadowProtectBackup built with the fixed argument "F"; creating it may throw TimeoutException or
 * IOException.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;

public class FileBackupSetJob extends AbstractBackupTask
{
    public FileBackupSetJob(AppConfig context, BackupSet profile, String aJobName, String aSource, String aProduct, BackupSetEvent aBackupSetEvent)
    {
        super(context, profile, aJobName, aSource, aProduct, aBackupSetEvent);
    }

    protected SecondaryTask createSecondaryTask(AppConfig context, BackupSet profile, String aJobName, String aSource, BackupSetEvent aBackupSetEvent) throws TimeoutException, IOException
    {
        return new ShadowProtectBackup(context, profile, aJobName, aSource, aBackupSetEvent, "F");
    }
}
