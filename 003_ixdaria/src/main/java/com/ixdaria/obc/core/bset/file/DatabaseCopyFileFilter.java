/*
 * Limits the change-file scan to DATABASE or COPY mode; isSkippedDrive skips directories whose
 * path is a root and never skips files.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.BackupFile;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.core.AppConfig;

public class DatabaseCopyFileFilter extends BackupSetChangeFile
{
    protected String mode;

    public DatabaseCopyFileFilter(AppConfig config, BackupSet profile, RemoteBdb rdb, BackupSetEvent event, String mode, RequestGenerator requestGenerator)
    {
        super(config, profile, rdb, event, false, requestGenerator);
        this.mode = mode;
    }

    protected boolean isEnabled()
    {
        // Any other mode string, or null, leaves the filter disabled.
        return ("DATABASE".equals(mode) || "COPY".equals(mode));
    }

    public boolean isSkippedDrive(BackupFile backupFile)
    {
        if(backupFile.isFile())
        {
            return false;
        }

        // Reached only for entries that are not files.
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
