/*
 * Backs up one item that is new to the backup set, picking one of three paths: an item for which
 * isFileSystemObject holds (checked first, so it wins over isDir), a directory, or anything else,
 * treated as a file or mail item. Links and directories only get a local copy and an event. Files
 * are seeded or written to a checksum file, and when a temporary file exists a further checksum
 * stage uploads it, opens and commits the "Current" local copy, and deletes the temporary file.
 * Interruption returns quietly. A missing file logs info for FILE and MAPI sets and an error for
 * other types, and any other throwable counts the item and reports an error.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventDetail;
import com.ixdaria.afc.event.TransferEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.ForkSizeCalculator;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions2;
import com.ixdaria.obc.VMHost;
import com.ixdaria.obc.core.BackupLogger;

import java.io.File;
import java.io.FileNotFoundException;

public class NewFileBackupTask extends NewFileTask {
    /**
     * Gives data and resource fork sizes; read only for FILE sets while ForkSizeCalculator.enabled
     * is set.
     */
    private ForkSizeCalculator sizeCalculator;

    public NewFileBackupTask(RequestGenerator requestGenerator, BackupFile3 currentFile, BackupOptions2 opb,
            ChangeFileInputBackupSet backupSet, MAPIExMessageBackupManager messageBackup,
            ForkSizeCalculator sizeCalculator, VMHost vmHost) throws FileTaskException {
        // The superclass gets every argument except the size calculator, which this class keeps
        // for itself.
        super(requestGenerator, currentFile, opb, backupSet, messageBackup, vmHost);
        this.sizeCalculator = sizeCalculator;
    }

    public void run() {
        String localPath = displayPath(currentFile);
        try {
            // A task cancelled before it starts returns before asking for any privilege or firing
            // any event.
            if (cancelled) {
                return;
            }
            
            // Backup privilege is enabled before any branch touches the item.
            enableBackupPrivilege2(backupSet, backupSetEvent);
            
            String status;
            Object[] args = new Object[1];
            
            TransferEvent sevt = null;
            
            // Each branch wraps the pair of "NEW" and its kind word (LINK, DIRECTORY, MAIL or
            // FILE) in square brackets and uses the result both as the event name and as the label
            // passed to the store or seed call.
            status = messages.getMessage("NEW");
            if (currentFile.isFileSystemObject()) // link
            {
                if (BackupLogger.debug) {
                    BackupLogger.trace("BackupToLocal", "seedBackupLink");
                }
                String temp = messages.getMessage("LINK");
                args[0] = messages.getMessage("BS_GENERAL_MSG", status, temp);
                
                sevt = new TransferEvent("new", "[" + args[0] + "]", localPath, "", 0);
                
                // Links and directories carry no content, so storing the local copy and firing one
                // event finishes them, with no checksum stage.
                storeLocalCopyChecked(currentFile, sevt, "[" + args[0] + "]");
                backupSetEvent.fireNewLocalEvent(currentFile);
            }
            else if (currentFile.isDir())
            {
                if (BackupLogger.debug) {
                    BackupLogger.trace("BackupToLocal", "seedBackupDir");
                }
                String temp = messages.getMessage("DIRECTORY");
                args[0] = messages.getMessage("BS_GENERAL_MSG", status, temp);
                
                sevt = new TransferEvent("new", "[" + args[0] + "]", localPath, "", 0);
                
                storeLocalCopyChecked(currentFile, sevt, "[" + args[0] + "]");
                backupSetEvent.fireNewLocalEvent(currentFile);
            }
            else
            {
                String name;
                // The set type string picks the mail label. File and mail items then share the
                // same seeding and checksum steps.
                if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getType()))
                {
                    BackupLogger.trace("BackupToLocal", "seedBackupMAPIMail");
                    String temp = messages.getMessage("MAIL");
                    args[0] = messages.getMessage("BS_GENERAL_MSG", status, temp);
                    name = "[" + args[0] + "]";
                    sevt = new TransferEvent("new", name, localPath, "", 0);
                }
                else
                {
                    String temp = messages.getMessage("FILE");
                    args[0] = messages.getMessage("BS_GENERAL_MSG", status, temp);
                    name = "[" + args[0] + "]";
                    sevt = new TransferEvent("new", name, localPath, "", 0);
                    if (BackupLogger.debug) {
                        BackupLogger.traceDetail("BackupToLocal", "doNewFiles seedBackupFile",
                        currentFile.getFile().getAbsolutePath());
                    }
                }
                
                // This may be null. The checksum stage below is skipped in that case.
                File btmpInfo = currentFile.getTempFile();
                
                // A deleted item is not read. Its stored path, full path, size and mail id are
                // written to the temporary checksum file, and its stats are counted with that
                // file's length.
                if (currentFile.isDeleted2())
                {
                    String checksum = currentFile.getFilePath();
                    String realPath = currentFile.getFullPath();
                    
                    long mfSize = currentFile.getFileSize();
                    String mId = currentFile.getExMailId();
                    genChecksumFile(checksum, realPath, mfSize, mId, btmpInfo, "new", localPath, true);
                    
                    statsUpdater.countObject(currentFile, false, btmpInfo.length());
                }
                else
                {
                    
                    // For FILE backup sets, use the data size plus the resource size as the file size
                    if (ForkSizeCalculator.enabled) {
                        // Example: data size 1000 and resource size 24 give a file size of 1024,
                        // while the actual original size is recorded as "1000".
                        if ("FILE".equals(backupSet.getType())) {
                            long localDataSize = sizeCalculator.getDataSize(localPath);
                            long localResourceSize = sizeCalculator.getResourceSize(localPath);
                            long localFileSize = localDataSize + localResourceSize;
                            currentFile.setActualOrgFileSize(Long.toString(localDataSize));
                            currentFile.setFileSize(localFileSize);
                        }
                    }
                    
                    // The directory flag comes from the object type, except for VMware sets, where
                    // the item's own VM directory flag replaces it.
                    boolean isDir = BackupFile3.isDirectoryType(currentFile.getFileSystemObjectType());
                    
                    if ("VMware Virtualization".equals(backupSet.getType()))
                    {
                        isDir = currentFile.isVmDirectory();
                    }
                    
                    seedBackupFile(currentFile, btmpInfo, sevt, "[" + args[0] + "]", isDir);
                    backupSetEvent.fireNewLocalEvent(currentFile);
                }
                
                // Nothing to checksum without a temporary file
                if (btmpInfo == null)
                {
                    // The finally block below is not reached here, so nothing is deleted on this
                    // path.
                    return;
                }
                
                // The temporary file is deleted once the checksum has been seeded
                try
                {
                    String seedLabel = "[" + messages.getMessage("CHECKSUM") + "]";
                    sevt = new TransferEvent("new", seedLabel, localPath, "", 0);
                    
                    // calc the checksum and seed to LocalCopy
                    uploadLocalFile(currentFile.getFullPath(), btmpInfo, "C", sevt, seedLabel, "new");
                    
                    // The open runs before the stop check, so a stopped copier returns after the
                    // upload but before the commit. The finally block still deletes the temporary
                    // file.
                    localCopier.open("Current", currentFile.getFullPath());
                    if (localCopier.isStopped())
                    {
                        return;
                    }
                    localCopier.commit("Current", currentFile.getFullPath(), backupJob);
                    // After the commit, the recorded original size becomes the checksum file's
                    // length and the type becomes "C". The new state is announced with a further
                    // event.
                    currentFile.setActualOrgFileSize(Long.toString(btmpInfo.length()));
                    currentFile.setType("C");
                    backupSetEvent.fireNewLocalEvent(currentFile);
                    
                }
                finally
                {
                    // Runs on success, on an early return and on an exception, so the temporary
                    // file never outlives this stage.
                    FileUtil.delete(btmpInfo);
                }
            }
        }
        catch (InterruptedExpt ex)
        {
            // interrupted: return without logging an error
            return;
        }
        catch (java.io.FileNotFoundException ex)
        {
            // Both outcomes of a missing item count it with the false flag. Only non-FILE,
            // non-MAPI sets treat it as an error.
            statsUpdater.countObject(currentFile, false);
            
            if ("FILE".equals(backupSet.getType()))
            {
                // file could be removed after backup job started
                String msg = messages.getMessage("BS_FILE_REMOVED_AFTER_BACKUP_STARTED", localPath);
                backupSetEvent.fireLogInfoEvent(msg);
                backupSetEvent.fireLogServerInfoEvent(msg);
            }
            else if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getType()))
            {
                String msg = messages.getMessage("BS_FILE_REMOVED_AFTER_BACKUP_STARTED", localPath);
                backupSetEvent.fireLogInfoEvent(msg);
                backupSetEvent.fireLogServerInfoEvent(msg);
            }
            else
            {
                // The stack trace text is put into the error message, which is then turned into
                // log text and an event detail.
                String stack = FileBackupException.getStackTraceText(ex);
                String msg = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_NEW_FILE_ERROR",
                localPath, stack);
                String errMsg = toLogText(msg);
                EventDetail errEd = new EventDetail("new", errMsg);
                reportFailure(errMsg, errEd);
            }
        }
        catch (Throwable t)
        {
            // Any other failure is counted the same way. MAPI sets then swap in the mail-specific
            // message built from the same path and stack.
            statsUpdater.countObject(currentFile, false);
            
            String stack = FileBackupException.getStackTraceText(t);
            String msg = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_NEW_FILE_ERROR", localPath, stack);
            
            if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getType()))
            {
                msg = messages.getMessage("BS_PROCESS_NEW_MAIL_ERROR", localPath, stack);
            }
            
            String errMsg = toLogText(msg);
            EventDetail errEd = new EventDetail("new", errMsg);
            reportFailure(errMsg, errEd);
        }
        return;
    }
    
    // Logs the error locally before passing the detail on
    protected void reportFailure(Object fileError, Object fileDetail) {
        backupSetEvent.fireLogLocalErrorEvent(fileError);
        super.logError(fileDetail);
    }
}
