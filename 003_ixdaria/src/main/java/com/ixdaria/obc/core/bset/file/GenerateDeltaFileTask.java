/*
 * Turns an updated file into a delta and puts it back in line. run marks the file as an update,
 * asks the request generator for a delta, and records the size change if one was made. It then
 * requeues the file through the same generator. Any failure is logged and counted once through
 * statsUpdater in the finally block.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.util.TaskContext;
import com.ixdaria.obc.TaskCallback;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.FileChangeType;

//----------------------------------------------------------------------------
// DESCRIPTION
//
// This is a task that generate delta file used during backup
//
//----------------------------------------------------------------------------

public class GenerateDeltaFileTask extends BackupRequestTask {

    private TaskCallback callback;

    protected GenerateDeltaFileTask(RequestGenerator taskParams, BackupFile3 currentFile, TaskCallback callback) {
        super(taskParams, currentFile, null, null);
        this.callback = callback;
    }

    /**
     * Returns false for every task, whatever its type or path.
     */
    public boolean canProceed(TaskContext task) {
        return false;
    }

    public void cancel() {
        // Stopping is passed to the callback given at construction; a null callback here would
        // throw.
        callback.stop("");
    }

    public String getFullPath2() {
        return currentFile.getFullPath();
    }

    public void run() {
        boolean success = false;
        try {
            currentFile.setChangeType(FileChangeType.UPDATE_FILE);
            // The size is taken before generateDelta, because generateDelta may change
            // getFileSize. The old and new values are both passed to countObject.
            long base = currentFile.getFileSize();
            // When no delta is produced, stats are left alone here and the file is still requeued.
            if (taskParams.generateDelta(currentFile)) {
                statsUpdater.countObject(currentFile, false, base, currentFile.getFileSize());
            }
            taskParams.requeueFile(currentFile);
            // Set only after requeueFile returns, so a failure in requeueing is also counted as
            // not successful.
            success = true;
        }
        catch (FileSetException e) {
            String msg = messages.getMessage("BACKUP_FILE_ERROR", currentFile.getFilePath(), currentFile.getFullPath(), currentFile.getType());
            backupSetEvent.fireLogErrorEvent(msg);
            backupSetEvent.fireLogServerErrorEvent(msg);
        }
        catch (Exception e) {
            // Any other Exception is logged with the thread name but not sent to the server log.
            String msg = "[GenerateDeltaFileTask.run][" + Thread.currentThread().getName() + "]" + " Unknown error "
                + e.getMessage();
            backupSetEvent.fireLogErrorEvent(msg);
        }
        finally {
            // Runs on every path, including an Error that escapes both catches, so a failed run is
            // counted exactly once.
            if (!success) {
                statsUpdater.countObject(currentFile, false);
            }
        }
    }

}
