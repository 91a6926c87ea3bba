/*
 * New-file task for VMware sets that calls initialize right after construction. When its owner is
 * a VMwareBackupSet whose prepareVm returns true, an error message is logged as info instead of
 * going through the inherited error logging.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.FileTaskException;
import com.ixdaria.obc.core.bset.file.NewFileTask;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

public class VMwareFileBackup extends NewFileTask
{
    public VMwareFileBackup( RequestGenerator parent, BackupFile3 targetFile, BackupOptions2 context, ChangeFileInputBackupSet input, MAPIExMessageBackupManager manager, VMHost dataSource )
    throws FileTaskException
    {
        super( parent, targetFile, context, input, manager, dataSource );
     
        initialize();
    }

    protected void logError( Object msg )
    {
        if (owner instanceof VMwareBackupSet)
        {
            VMwareBackupSet vmset = (VMwareBackupSet)owner;
            // prepareVm is called on every error report, so logging an error may run the VM clone.
            // A false result falls back to the inherited logError.
            if (vmset.prepareVm())
            {
                backupSetEvent.fireLogInfoEvent( msg );
                return;
            }
        }

        super.logError( msg );
    }
}
