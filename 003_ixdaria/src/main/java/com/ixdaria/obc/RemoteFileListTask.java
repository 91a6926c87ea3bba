/*
 * Runnable that loads the remote file list for a job's backup set, doing nothing if the job is
 * already stopped. It deletes any leftover directory under the temp dir named by the backup set id
 * and logs the message to the backup log and as info. It then builds a RemoteBdb into
 * job.remoteTree, loads it and sets job.suspended. A failed load raises GET_REMOTE_LIST_ERROR as
 * an interrupted-by-error event; an earlier failure, such as during deletion, raises the
 * exception's message instead.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.core.bset.file.RemoteBdb;

import java.io.File;

class RemoteFileListTask implements Runnable
{
    /**
     * Message logged when loading starts, also passed on to RemoteBdb.
     */
    private final String name;

    private final BackupSetCmd job;

    RemoteFileListTask(BackupSetCmd job, String aMsg)
    {
        this.job = job;
        this.name = aMsg;
    }

    public void run()
    {
        if (job.stopped)
        {
            return;
        }
        try
        {
            File reportDir = new File(job.context.getTempDir(), job.backupSet.getId());
            if (FileUtil.exists(reportDir))
            {
                FileUtil.delete(reportDir);
            }

            try
            {
                FileStatusEvent saFileEvent = new FileStatusEvent();

                saFileEvent.message = name;
                saFileEvent.detail = "";
                saFileEvent.status = -1;
                job.backupSetEvent.fireLogBackupEvent(saFileEvent);

                job.backupSetEvent.fireLogInfoEvent(name);

                // Assigned to the job before loading, so a stop handler running meanwhile finds
                // this tree and can stop it.
                job.remoteTree = new RemoteBdb(job.context, job.backupSet, job.backupSet.getWorkingDir().getAbsolutePath(), job.backupSetEvent, job.jobName, name);

                job.remoteTree.loadRemoteBdb();

                job.suspended = true;
            } catch (Exception e)
            {
                // If the job was stopped meanwhile, the failure is not reported and remoteTree is
                // kept.
                if (!job.stopped)
                {
                    job.remoteTree = null;
                    job.backupSetEvent.fireInterruptedByErrorEvent(job.obcRes.getMessage("GET_REMOTE_LIST_ERROR"));
                }
            }
        } catch (Exception e)
        {
            job.backupSetEvent.fireInterruptedByErrorEvent(e.getMessage());
        }
    }
}
