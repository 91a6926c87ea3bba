package com.ixdaria.obc;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.afc.util.FileScanListener;

/**
 * Forwards scan info, warnings and errors to the job's log events.
 */
public class FilePermissionListener extends FileScanListener
{
    private final BackupSetCmd job;

    public FilePermissionListener(BackupSetCmd job)
    {
        this.job = job;
    }

    public void onInfo(ObjectEvent aEvent)
    {
        job.backupSetEvent.fireLogInfoEvent(aEvent);
    }

    public void onWarn(ObjectEvent aEvent)
    {
        job.backupSetEvent.fireLogWarnEvent(aEvent);
    }

    public void onError(ObjectEvent aEvent)
    {
        job.backupSetEvent.fireLogErrorEvent(aEvent);
    }

    public void onPermissionError(String aPath, String aReason)
    {
        // A permission error is logged as a warning only for the backup set's local or replication
        // paths (the paths it backs up, and its local copy destination). Other paths are ignored.
        if (job.backupSet.isSelectedFor(aPath) || (job.localCopyDest != null && aPath.startsWith(job.localCopyDest)))
        {
            job.backupSetEvent.fireLogWarnEvent(job.obcRes.getMessage("BS_FILE_PERMISSION_ERROR", aPath, aReason));
        }
    }
}
