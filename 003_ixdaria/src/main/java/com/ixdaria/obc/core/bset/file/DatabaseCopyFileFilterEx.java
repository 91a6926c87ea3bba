/*
 * Local-backup counterpart of DatabaseCopyFileFilter: it is enabled only in DATABASE or COPY mode,
 * and isSkippedDrive marks a directory as skipped when its full path is a root, never a file.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.core.AppConfig;

public class DatabaseCopyFileFilterEx extends BackupSetChangeFileLocal
{
    /**
     * Compared by value in isEnabled; null or any other string disables the filter.
     */
    private String mode;

    public DatabaseCopyFileFilterEx(AppConfig config, BackupSet profile, LocalBackupBdb bdb, BackupSetEvent event, boolean deltaAlgorathmInUse, boolean encryptionInUse, LocalBackupTask task, String mode)
    {
        // The delta, encryption and task arguments go unchanged to BackupSetChangeFileLocal.
        super(config, profile, bdb, event, deltaAlgorathmInUse, encryptionInUse, task);
        this.mode = mode;
    }

    protected boolean isEnabled()
    {
        return ("DATABASE".equals(mode) || "COPY".equals(mode));
    }

    public boolean isSkippedDrive(com.ixdaria.obc.BackupFile backupFile)
    {
        if(backupFile.isFile())
        {
            return false;
        }

        String fullPath = backupFile.getFullPath();

        if(isRootPath(fullPath))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
