package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.util.LocalBackupStore;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.FileTaskException;
import com.ixdaria.obc.core.bset.file.FolderUpdateTask;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

public class VMwareFolderBackupWithLocal extends FolderUpdateTask
{
    public VMwareFolderBackupWithLocal( RequestGenerator parent, BackupFile3 targetFile, BackupOptions2 context, String backupPath, ChangeFileInputBackupSet input, MAPIExMessageBackupManager manager, LocalBackupStore localStore, VMHost dataSource )
    throws FileTaskException
    {
        super( parent, targetFile, context, backupPath, input, manager, localStore, dataSource );
     
        init();
    }

    /**
     * If the generator is a PendingFileBackupTask whose tryStart succeeds, the local and remote
     * messages become info events. Otherwise the base failure report runs.
     */
    protected void reportFailure( Object localMsg, Object msg )
    {
        if (generator instanceof PendingFileBackupTask)
        {
            PendingFileBackupTask task = (PendingFileBackupTask)generator;
            if (task.tryStart())
            {            
                backupSetEvent.fireLogLocalInfoEvent( localMsg );
                backupSetEvent.fireLogInfoEvent( msg );
                
                return;
            }
        }

        super.reportFailure( localMsg, msg );
    }  
    
    /**
     * Seen paths are tracked only while tracking is enabled and the generator is a
     * PendingFileBackupTask. Otherwise every path counts as unseen, and addSeenPath records
     * nothing.
     */
    protected boolean hasSeenPath(String path)
    {
        if (trackingEnabled && generator instanceof PendingFileBackupTask)
        {
            PendingFileBackupTask task = (PendingFileBackupTask)generator;
            return task.hasSeenPath( path );
        }
        
        return false;
    }
    
    protected void addSeenPath(String path)
    {
        if (trackingEnabled && generator instanceof PendingFileBackupTask)
        {
            PendingFileBackupTask task = (PendingFileBackupTask)generator;
            task.addSeenPath( path );
        }
    }
}
