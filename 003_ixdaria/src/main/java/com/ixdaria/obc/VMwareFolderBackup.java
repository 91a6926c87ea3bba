/*
 * Update task for VMware sets, created by VMwareBackupSet for VMHostVCenter sources and
 * initialised right after construction. Errors are logged as info when the owning
 * VMwareBackupSet's prepareVm returns true.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.FileTaskException;
import com.ixdaria.obc.core.bset.file.FileUpdateTask;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

public class VMwareFolderBackup extends FileUpdateTask
{
    public VMwareFolderBackup( RequestGenerator parent, BackupFile3 targetFile, BackupOptions2 context, String backupPath, ChangeFileInputBackupSet input, MAPIExMessageBackupManager manager, VMHost dataSource )
    throws FileTaskException
    {
        super( parent, targetFile, context, backupPath, input, manager, dataSource );
     
        initialize();
    }

    protected void logError( Object msg )
    {
        if (owner instanceof VMwareBackupSet)
        {
            // prepareVm is called on every error report, so logging may run the VM clone. A false
            // result falls back to the inherited logError.
            VMwareBackupSet vmset = (VMwareBackupSet)owner;
            if (vmset.prepareVm())
            {
                backupSetEvent.fireLogInfoEvent( msg );
                return;
            }
        }

        super.logError( msg );
    }
}
