/*
 * Local unchanged-folder task for VMware sets, initialised right after construction, that can skip
 * its run depending on its owner.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.FileTaskException;
import com.ixdaria.obc.core.bset.file.RequestGenerator;
import com.ixdaria.obc.core.bset.file.UpdatePermissionLocalTask;

public class VMwareUnchangedFolderBackup extends UpdatePermissionLocalTask
{
    public VMwareUnchangedFolderBackup( RequestGenerator parent, BackupFile3 entry, BackupOptions2 context, ChangeFileInputBackupSet input, MAPIExMessageBackupManager manager )
    throws FileTaskException
    {
        super( parent, entry, context, input, manager );
     
        initialize();
    } 
    
    public void run()
    {
        // In pendingMode with a PendingFileBackupTask owner, run returns at once once that task
        // reports isDone. In every other case the inherited run proceeds.
        if (pendingMode && owner instanceof PendingFileBackupTask)
        {
            PendingFileBackupTask task = (PendingFileBackupTask)owner;
            if (task.isDone())
                return;
        }
        
        super.run();
    }
}
