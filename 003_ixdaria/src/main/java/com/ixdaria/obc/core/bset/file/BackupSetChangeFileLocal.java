package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.core.AppConfig;

/**
 * Uses a LocalBackupBdb (the local copy's index) as the file tree and a LocalBackupTask as the change queue. The comparison logic
 * is unchanged from the base class.
 */
public class BackupSetChangeFileLocal extends BackupSetChangeFile
{

    protected BackupSetEvent backupSetEvent2;

    private boolean disabled = false;

    protected boolean isLocal = true;

    public BackupSetChangeFileLocal(AppConfig appConfig, BackupSet backupSet, LocalBackupBdb fileTree, BackupSetEvent backupSetEvent, boolean isLocal, boolean forceUpdate, LocalBackupTask changeTree)
    {
        super(appConfig, backupSet, fileTree, backupSetEvent, forceUpdate, changeTree);
        backupSetEvent2 = backupSetEvent;
        this.isLocal = isLocal;
    }

    /**
     * This is always enabled, so addToDelete depends only on the exclusion and CDP checks.
     */
    protected boolean isEnabled()
    {
        return true;
    }

    public String toString()
    {
        return "BackupSetChangeFileLocal";
    }
}
