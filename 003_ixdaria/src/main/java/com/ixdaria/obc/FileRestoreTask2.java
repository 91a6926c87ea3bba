/*
 * Decides whether one file entry of a restore still needs a full-file restore job and, if it does,
 * queues that job on the shared task runner. It first scans the runner's queued tasks for
 * DeltaMergeTasks on the same source file, giving each the destination and modified time or
 * marking the source as processed. If the source already has the entry's original size, or any
 * merge task matched, the entry's sizes are subtracted from the restore totals and nothing is
 * queued. Otherwise a status message is built and the file set creates the restore task.
 */
package com.ixdaria.obc;

import java.io.File;
import java.util.Date;
import java.util.Iterator;

/**
 * Task that queues the full-file restore of a file entry.
 */
public class FileRestoreTask2 implements RestoreSettings
{
    private final RequestTask restore;

    private File srcFile, destFile;

    private Exception error = null;

    private RestoreFile fileEntry;

    private RestoreFileSet task;

    private boolean fullRestore;

    public FileRestoreTask2(RequestTask restore, RestoreFileSet task, RestoreFile fileEntry, File srcFile, File destFile, boolean fullRestore)
    {
        this.restore = restore;
        this.task = task;
        this.fileEntry = fileEntry;
        this.srcFile = srcFile;
        this.destFile = destFile;
        this.fullRestore = fullRestore;
    }

    public void restore()
    {
        // Parsed before the scan but used only when a matching merge task is given a destination
        // file.
        Date modifiedTime = RestoreFileSet.parseDate(task.getFileSetEntry());
        boolean merged = false;
        Iterator list = restore.taskRunner.getTasks().iterator();
        while (list.hasNext())
        {
            // This local shadows the task field inside the loop; after the loop the field, the
            // file set, is used again to create the job.
            Object task = list.next();
            if (task instanceof DeltaMergeTask)
            {
                DeltaMergeTask delta = (DeltaMergeTask) task;
                if (delta.getFile().equals(srcFile))
                {
                    if (destFile != null)
                    {
                        delta.setTempFile(destFile);
                        delta.setModifiedTime(modifiedTime.getTime());
                    } else
                    {
                        delta.addProcessedFile(srcFile);
                    }
                    // Every matching merge task is updated, so more than one can match the same
                    // source.
                    merged = true;
                }
            }
        }
        // Only the length is compared, and this check is made before the merge result is looked
        // at.
        if (srcFile != null && srcFile.exists()
                && srcFile.length() == fileEntry.getActualOrgFileSizeLong())
        {
            // skip the file which has no modification
            restore.updateRestoreStats(false, false, fileEntry.getDataSize(), fileEntry
                    .getActualOrgFileSizeLong());
            return;
        } else if (merged)
        {
            restore.updateRestoreStats(false, false, fileEntry.getDataSize(), fileEntry
                    .getActualOrgFileSizeLong());
            return;
        }

        RestoreFileTask2 job;
        if (fullRestore)
        {
            String bset = fileEntry.getBackupJob();
            // Labels the status as the full path followed by the backup job in parentheses, e.g.
            // "docs\a.txt (Daily)".
            bset = new StringBuffer().append(fileEntry.getFullPath()).append(" (").append(bset)
                    .append(")").toString();
            String msg = restore.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL_IN_CENTER", restore.res
                    .getMessage("RESTORE_FULL_FILE"), bset);
            restore.eventSink.fireStatus(msg);
            job = task.newRestoreTask(fileEntry, srcFile, destFile, msg, true);
        } else
        {
            String msg = restore.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", restore.res
                    .getMessage("BS_RESTORE_FILE"));
            job = task.newRestoreTask(fileEntry, srcFile, destFile, msg, false);
        }
        // The job name carries the "[Restorer][Full] " prefix for both message kinds.
        restore.taskRunner.addTask(job, new StringBuffer().append("[Restorer][Full] ").append(
                task.getRestoreName()).toString());
    }
}
