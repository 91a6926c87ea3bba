/*
 * Declares a Domino subtype of DatabaseCopyFileFilterEx used for local backups. Its constructor
 * hands the settings, local backup database, event, file name, mirror and rename flags, and the
 * LocalBackupTask to the superclass.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.LocalBackupBdb;
import com.ixdaria.obc.core.bset.file.DatabaseCopyFileFilterEx;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;

public class DominoFileTask extends DatabaseCopyFileFilterEx
{
    private String displayName;

    public DominoFileTask(AppConfig appConfig, BackupSet bsSettings, LocalBackupBdb files,                           
                          BackupSetEvent event, String fileName, boolean mirrorEnabled, 
                          boolean detectRenameEnabled,                              
                          LocalBackupTask localBackup) 
    {
        // The superclass takes detectRenameEnabled before mirrorEnabled and fileName last, which
        // differs from this constructor's parameter order. Keep the mapping in step when either
        // signature changes.
        super(appConfig, bsSettings, files, event, detectRenameEnabled, mirrorEnabled, 
              localBackup, fileName);
        
        this.displayName = displayName;
    }
}
