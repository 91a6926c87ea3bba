/*
 * Local-store variant of the new-file task for VMware sets, initialised right after construction.
 * A failure report is downgraded when the owner is a PendingFileBackupTask whose tryStart
 * succeeds: the local message goes to the local-info log and the other message to the info log.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.util.IoManager;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.FileTaskException;
import com.ixdaria.obc.core.bset.file.NewFileBackupTask;
import com.ixdaria.obc.core.bset.file.RequestGenerator;

public class VMwareFileBackupWithLocal extends NewFileBackupTask
{
    public VMwareFileBackupWithLocal( RequestGenerator parent, BackupFile3 targetFile, BackupOptions2 context, ChangeFileInputBackupSet input, MAPIExMessageBackupManager manager, IoManager localStore, VMHost dataSource )
    throws FileTaskException
    {
        super( parent, targetFile, context, input, manager, localStore, dataSource );
     
        initialize();
    }

    protected void reportFailure( Object localMsg, Object msg )
    {
        if (owner instanceof PendingFileBackupTask)
        {
            PendingFileBackupTask task = (PendingFileBackupTask)owner;
            // tryStart is called on each failure report. When it returns false, or when the owner
            // is of another type, the inherited reportFailure runs.
            if (task.tryStart())
            {            
                backupSetEvent.fireLogLocalInfoEvent( localMsg );
                backupSetEvent.fireLogInfoEvent( msg );
                
                return;
            }
        }

        super.reportFailure( localMsg, msg );
    }
}
