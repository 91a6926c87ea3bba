/*
 * Unchanged-file task for VMware sets, built by VMwareBackupSet's permission-task factory for
 * VMHostVCenter sources and initialised right after construction.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.FileTaskException;
import com.ixdaria.obc.core.bset.file.RequestGenerator;
import com.ixdaria.obc.core.bset.file.UpdatePermissionRequestTask;

public class VMwareUnchangedFileBackup extends UpdatePermissionRequestTask
{
    public VMwareUnchangedFileBackup( RequestGenerator parent, BackupFile3 entry, BackupOptions2 context, ChangeFileInputBackupSet input, MAPIExMessageBackupManager manager )
    throws FileTaskException
    {
        super( parent, entry, context, input, manager );
     
        initialize();
    } 
    
    public void run()
    {
        // In pendingMode with a VMwareBackupSet owner, run returns at once once isCompleted is
        // true, that is, after a clone has succeeded. In every other case the inherited run
        // proceeds.
        if (pendingMode && owner instanceof VMwareBackupSet)
        {
            VMwareBackupSet task = (VMwareBackupSet)owner;
            // no task run after completed
            if (task.isCompleted())
                return;
        }
        
        super.run();
    }
}
