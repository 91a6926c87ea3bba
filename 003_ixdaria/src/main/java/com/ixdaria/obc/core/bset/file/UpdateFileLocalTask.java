/*
 * Writes one updated file into the local copy through localCopier, instead of sending it to the
 * server. run applies the path's backup entry when the isSeeded and markSeeded hooks allow,
 * refreshes sizes for "FILE" sets, then follows one of two routes. A delta file goes through
 * seedDeltaFile and has its checksum file uploaded as "CD". Any other file goes through
 * seedBackupFile, and only if a checksum file exists is that file uploaded as "C" and the old
 * "Current" entry deleted. A vanished source is counted as failed and logged as removed,
 * InterruptedExpt ends the task silently, and any other Throwable is counted as failed and logged
 * as a local error.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventDetail;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.event.TransferEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.util.FileSizeReader;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupItemList;
import com.ixdaria.obc.BackupOptions2;
import com.ixdaria.obc.VMHost;
import com.ixdaria.obc.core.BackupLogger;

import java.io.File;
import java.io.FileNotFoundException;

public class UpdateFileLocalTask extends FileUpdateTask
{
    /**
     * Read only when FileSizeReader.supported is set and the backup set type is "FILE".
     */
    private FileSizeReader sizeProvider;

    public UpdateFileLocalTask(RequestGenerator requestGenerator, BackupFile3 backupFile, BackupOptions2 bset, String backupJob, ChangeFileInputBackupSet changeFileTable, MAPIExMessageBackupManager mapiManager,
        FileSizeReader sizeProvider, VMHost mm)
        throws FileTaskException
    {
        super(requestGenerator, backupFile, bset, backupJob, changeFileTable, mapiManager, mm);
        this.sizeProvider = sizeProvider;
    }

    @Override
    public void run()
    {
        // A cancelled task returns before any counting or events, so it leaves no trace in the
        // stats.
        if (cancelled)
            return;

        String fullPath = currentFile.getFullPath();
        String display = displayPath(currentFile);

        try
        {
            String message;

            // Privileges are enabled before the first access to the file.
            enableBackupPrivilege2(backupSet, backupSetEvent);

            String fileStr = currentFile.getFile().getAbsolutePath();
            String currType = currentFile.getType();
            // Parsed before the size refresh below, so the delta route gets the previously stored
            // size, not the refreshed one. Non-numeric text throws NumberFormatException, which
            // the final catch logs as an update error.
            long orgSize = Long.parseLong(currentFile.getActualOrgFileSize());
            File extfile = currentFile.getChecksumFile();
            TransferEvent evt;
            String msg;
            message = messages.getMessage("UPDATE");

            // isSeeded always returns false in this class, so applyBackupFileChecked runs on every
            // call unless a subclass overrides both hooks.
            if (!isSeeded(fullPath))
            {
                localCopier.applyBackupFileChecked(backupJob,
                                     fullPath,
                                     currType,
                                     new BackupItemList(),
                                     false,
                                     false,
                                     true);
                markSeeded(fullPath);
            }

            try
            {
                if (FileSizeReader.supported && "FILE".equals(backupSet.getBackupSetType()))
                {
                    // Example: 1000 data bytes and 200 resource bytes make the actual original
                    // size "1000" and the file size 1200.
                    final long dataSize = sizeProvider.getDataSize(fullPath);
                    final long totalSize = dataSize + sizeProvider.getResourceSize(fullPath);
                    currentFile.setActualOrgFileSize((Long.toString(dataSize)));
                    currentFile.setFileSize(totalSize);
                }
                if (currentFile.isDeltaFile())
                {
                    String fbJob = currentFile.getFullBackupJob();
                    File bfile = new File(fileStr);
                    // File.length gives 0 for a missing file, so seeding can record a zero size
                    // without throwing here.
                    seedDeltaFile(bfile,
                                  fullPath,
                                  bfile.length(),
                                  currentFile.getLastModified(),
                                  displayLabel,
                                  fbJob,
                                  currentFile.getExMailId(),
                                  currentFile.getExMailFrom(),
                                  currentFile.getExMailTo(),
                                  currentFile.getExMailSubject(),
                                  currentFile.getExMailRecievedDate(),
                                  currentFile.getExMailSentDate(),
                                  currentFile.getFilePermission(),
                                  currentFile.getExtType(),
                                  orgSize,
                                  extfile,
                                  currentFile.getCheckSum());
                    backupSetEvent.fireUpdateLocalEvent(currentFile);

                    // Reread so the checksum upload uses the entry's path as it stands after
                    // seeding and the event.
                    fullPath = currentFile.getFullPath();
                    msg = messages.getMessage("CHECKSUM");
                    msg = new StringBuffer("[").append(msg).append("]").toString();
                    evt = new TransferEvent("upd", msg, display, "", 0);
                    // This route assumes a checksum file exists; a null extfile would fail here
                    // and be reported through the general error branch.
                    this.uploadLocalFile(fullPath, extfile, "CD", evt, msg, "upd");
                    // The entry now describes the checksum file: its length becomes the size and
                    // the type becomes "C", and the listeners are told again.
                    currentFile.setActualOrgFileSize((Long.toString(extfile.length())));
                    currentFile.setType("C");
                    backupSetEvent.fireUpdateLocalEvent(currentFile);
                    // Removes the working file from getFile along with the checksum file once both
                    // are stored.
                    FileUtil.delete(new File(fileStr));
                    FileUtil.delete(extfile);
                }
                else
                {
                    // Directories get the DIRECTORY label, Exchange MAPI sets get MAIL, and
                    // everything else gets FILE.
                    if (currentFile.isDir())
                    {
                        message = messages.getMessage("BS_GENERAL_MSG",
                                                      message,
                                                      messages.getMessage("DIRECTORY"));
                    }
                    else if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
                    {
                        BackupLogger.log("BackupToLocal", "seedBackupMAPIMail");
                        if (!currentFile.isDir())
                        {
                            message = messages.getMessage("BS_GENERAL_MSG",
                                                          message,
                                                          messages.getMessage("MAIL"));
                        }
                    }
                    else
                    {
                        message = messages.getMessage("BS_GENERAL_MSG",
                                                      message,
                                                      messages.getMessage("FILE"));
                    }

                    if (BackupLogger.debug)
                    {
                        BackupLogger.logDetail("BackupToLocal",
                                               "doNewFiles seedBackupFile",
                                               currentFile.getFile().getAbsolutePath());
                    }

                    // VMware sets override the file-system type with isVmDirectory when deciding
                    // whether the entry is a directory.
                    boolean dir = BackupFile3.isDirectoryType(currentFile.getFileSystemObjectType());

                    if ("VMware Virtualization".equals(backupSet.getBackupSetType()))
                    {
                        dir = currentFile.isVmDirectory();
                    }

                    msg = new StringBuffer("[").append(message).append("]").toString();
                    evt = new TransferEvent("upd", msg, display, "", 0);

                    seedBackupFile(currentFile,
                                   extfile,
                                   evt,
                                   msg,
                                   dir);

                    backupSetEvent.fireUpdateLocalEvent(currentFile);

                    // Only when a checksum file exists: it is uploaded, the path's old delta
                    // entries in "Current" are removed, and the entry is rewritten to describe
                    // the checksum file.
                    if (extfile != null)
                    {
                        msg = messages.getMessage("CHECKSUM");
                        msg = new StringBuffer("[").append(msg).append("]").toString();
                        evt = new TransferEvent("upd", msg, display, "", 0);
                        this.uploadLocalFile(fullPath, extfile, "C", evt, msg, "upd");
                        localCopier.deleteEntry("Current",
                                                fullPath);

                        currentFile.setActualOrgFileSize((Long.toString(extfile.length())));
                        currentFile.setType("C");
                        FileUtil.delete(extfile);
                    }
                    // Fires even when no checksum file was handled, so listeners see the entry
                    // once more after seeding.
                    backupSetEvent.fireUpdateLocalEvent(currentFile);
                }
            }
            finally
            {
                // Runs on every exit, including failures, so a checksum file is never left behind
                // by this task.
                if (extfile != null)
                    FileUtil.delete(extfile);
            }
        }
        catch (FileNotFoundException _Ex)
        {
            // A source removed after the backup started counts as not backed up, and the removal
            // text goes to the backup log, the local info log, the info log and the server log.
            statsUpdater.countObject(currentFile,
                                    false);
            String FileRemoved = messages.getMessage("BS_FILE_REMOVED_AFTER_BACKUP_STARTED", display);
            FileRemoved = toLogText(FileRemoved);

            FileStatusEvent fse = new FileStatusEvent();
            fse.message = FileRemoved;
            fse.detail = "";
            fse.status = -1;
            backupSetEvent.fireLogBackupEvent(fse);
            backupSetEvent.fireLogLocalInfoEvent(FileRemoved);
            backupSetEvent.fireLogInfoEvent(new EventDetail("upd",
                                                            FileRemoved));
            backupSetEvent.fireLogServerInfoEvent(FileRemoved);
        }
        catch (InterruptedExpt _Ex)
        {
        }

        catch (Throwable ioex)
        {
            // Exchange MAPI sets use the mail error text; all others use the local updated-file
            // error text, both with the full stack trace.
            statsUpdater.countObject(currentFile,
                                    false);
            String msg;
            if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
            {
                msg = messages.getMessage("BS_PROCESS_UPDATE_MAIL_ERROR", display, FileBackupException.getStackTraceText(ioex));
            }
            else
            {
                msg = messages.getMessage("BS_EXTRA_LOCAL_PROCESS_UPDATED_FILE_ERROR", display, FileBackupException.getStackTraceText(ioex));
            }

            msg = toLogText(msg);
            logLocalError(msg, new EventDetail("upd", msg));
        }
    }

    /**
     * Hook for skipping repeat seeding of a path; this class never skips.
     */
    protected boolean isSeeded(String path)
    {
        return false;
    }

    /**
     * Partner hook to isSeeded; it records nothing here.
     */
    protected void markSeeded(String fullPath)
    {
    }

    protected void logLocalError(Object obj, Object detail)
    {
        // Local listeners get obj, while the inherited error path gets detail.
        backupSetEvent.fireLogLocalErrorEvent(obj);
        super.logError(detail);
    }
}
