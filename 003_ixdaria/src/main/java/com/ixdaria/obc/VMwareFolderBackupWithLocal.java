/*
 * Local-store update task for VMware sets, initialised right after construction. When its owner is
 * a PendingFileBackupTask, two concerns pass to that owner. A local error becomes info logging if
 * tryStart succeeds. In pendingMode, seen paths are read through hasSeenPath and written through
 * addSeenPath.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.util.IoManager;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.FileTaskException;
import com.ixdaria.obc.core.bset.file.UpdateFileLocalTask;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

public class VMwareFolderBackupWithLocal extends UpdateFileLocalTask
{
    public VMwareFolderBackupWithLocal( RequestGenerator parent, BackupFile3 targetFile, BackupOptions2 context, String backupPath, ChangeFileInputBackupSet input, MAPIExMessageBackupManager manager, IoManager localStore, VMHost dataSource )
    throws FileTaskException
    {
        super( parent, targetFile, context, backupPath, input, manager, localStore, dataSource );
     
        initialize();
    }

    protected void logLocalError( Object localMsg, Object msg )
    {
        if (owner instanceof PendingFileBackupTask)
        {
            PendingFileBackupTask task = (PendingFileBackupTask)owner;
            // When tryStart returns false, or when the owner is of another type, both messages go
            // to the inherited logLocalError.
            if (task.tryStart())
            {            
                backupSetEvent.fireLogLocalInfoEvent( localMsg );
                backupSetEvent.fireLogInfoEvent( msg );
                
                return;
            }
        }

        super.logLocalError( localMsg, msg );
    }  
    
    /**
     * Seen paths are tracked only while tracking is enabled and the generator is a
     * PendingFileBackupTask. Otherwise every path counts as unseen, and markSeeded records
     * nothing.
     */
    protected boolean isSeeded(String path)
    {
        if (pendingMode && owner instanceof PendingFileBackupTask)
        {
            PendingFileBackupTask task = (PendingFileBackupTask)owner;
            return task.hasSeenPath( path );
        }
        
        return false;
    }
    
    protected void markSeeded(String path)
    {
        // Uses the same condition as isSeeded, so marks and lookups always go to the same owner's
        // path set.
        if (pendingMode && owner instanceof PendingFileBackupTask)
        {
            PendingFileBackupTask task = (PendingFileBackupTask)owner;
            task.addSeenPath( path );
        }
    }
}
