/*
 * A local backup task for Oracle files that picks a rolling unit from each file's extension.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;

public class OracleFileLimit extends LocalBackupTask
{
    
    public OracleFileLimit( ChangeFileInputBackupSet changeFileInputBackupSet, AppConfig appConfig, BackupSet profile, String name, BackupSetEvent event, String id, boolean validApplicationContainerId )
    {
        super( changeFileInputBackupSet, appConfig, profile, name, event, id, validApplicationContainerId );
    }

    protected int getRollingUnit( String filePath )
    {
        // Returns 256 when getFileExtension yields dbf, log, rdo or arc in any case, and -1 for
        // anything else.
        return ( OracleDBBackupEngine.fileExists2( getFileExtension( filePath ) ) ? 256 : -1 ); 
    }
}
