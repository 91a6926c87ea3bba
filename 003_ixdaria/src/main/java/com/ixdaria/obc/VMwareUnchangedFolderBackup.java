package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.FileTaskException;
import com.ixdaria.obc.core.bset.file.RequestGenerator;
import com.ixdaria.obc.core.bset.file.UnchangedFolderTask;

public class VMwareUnchangedFolderBackup extends UnchangedFolderTask
{
    public VMwareUnchangedFolderBackup( RequestGenerator parent, BackupFile3 entry, BackupOptions2 context, ChangeFileInputBackupSet input, MAPIExMessageBackupManager manager )
    throws FileTaskException
    {
        super( parent, entry, context, input, manager );
     
        init();
    } 
    
    /**
     * Skips the work once the PendingFileBackupTask generator is done. Without tracking, or with
     * another generator, it always runs.
     */
    public void run()
    {
        if (trackingEnabled && generator instanceof PendingFileBackupTask)
        {
            PendingFileBackupTask task = (PendingFileBackupTask)generator;
            if (task.isDone())
                return;
        }
        
        super.run();
    }
}
