/*
 * Uploads one changed backup entry as an update request. run picks a label, a type code and a
 * message state from the entry's kind, then either uploads a delta file followed by its checksum,
 * or uploads the file itself with retries followed by its checksum file when one exists. Failures
 * turn into events: a missing file in a "FILE" backup set is logged as info, quota exceptions fire
 * quota events, an interruption ends quietly, and other errors are counted as failed and logged
 * under the state's error key. Once the try block is entered, the checksum file is deleted on
 * every exit path.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventCounters;
import com.ixdaria.afc.event.FileProgressEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions2;
import com.ixdaria.obc.VMHost;

import java.io.File;
import java.io.FileNotFoundException;

public class FileUpdateTask extends BackupRequestTask
{

    protected String displayLabel;

    public FileUpdateTask(RequestGenerator requestGenerator, BackupFile3 currentFile, BackupOptions2 backupOptions, String displayLabel, ChangeFileInputBackupSet changeFileInputBackupSet, MAPIExMessageBackupManager mapiMessageBackupManager, VMHost vmHost)
        throws FileTaskException
    {
        // The request is built from the generator's updated-file class before the superclass
        // stores it.
        super(requestGenerator, currentFile, createRequest(requestGenerator, requestGenerator.getUpdatedFileClass()), backupOptions, changeFileInputBackupSet, mapiMessageBackupManager, vmHost);
        this.displayLabel = displayLabel;
    }

    public void run()
    {
        // A cancelled task returns before the try block, so nothing is uploaded and its checksum
        // file is not deleted.
        if(cancelled)
            return;
        // Object type 0 gives "T" and any other value gives "F"; for example type 2 gives "F", and
        // links are switched to "L" below.
        String typeCode = 0 != currentFile.getFileSystemObjectType() ? "F" : "T";
        String fullPath = currentFile.getFullPath();
        String filePermission = currentFile.getFilePermission();
        String filePath = currentFile.getFilePath();
        String exMailId = currentFile.getExMailId();
        String exMailFrom = currentFile.getExMailFrom();
        String exMailTo = currentFile.getExMailTo();
        String exMailReceivedDate = currentFile.getExMailRecievedDate();
        String exMailSentDate = currentFile.getExMailSentDate();
        String exMailSubject = currentFile.getExMailSubject();
        String extType = currentFile.getExtType();
        long fileSize = currentFile.getFileSize();
        // The original size must be a numeric string; a parse failure here happens outside the try
        // block and escapes run uncaught.
        long actualOrgFileSize = Long.parseLong(currentFile.getActualOrgFileSize());
        File file = currentFile.getChecksumFile();
        byte objectType = currentFile.getFileSystemObjectType();
        String targetPath = currentFile.getFileSystemObjectTargetPath();
        String targetCanonicalPath = currentFile.getFileSystemObjectTargetCanonicalPath();
        byte targetType = currentFile.getFileSystemObjectTargetType();
        // This selects the event key for the message; the matching error key is state + 1.
        int state = stateUpdatedFile;
        String updateLabel = messages.getMessage("UPDATE");
        String displayPath = displayPath(currentFile);
        String displayName = currentFile.getDisplayName();
        Object label;
        // Links are tested first, so a link is labelled and reported as a link even when it also
        // counts as a directory; directories come next, then MAPI mail, then plain files.
        if(-1 != currentFile.getFileSystemObjectType() && currentFile.isFileSystemObject())
        {
            label = messages.getMessage("BS_GENERAL_MSG", updateLabel, messages.getMessage("LINK"));
            state = stateUpdatedLink;
            typeCode = "L";
        } else
        if(currentFile.isDir())
        {
            label = messages.getMessage("BS_GENERAL_MSG", updateLabel, messages.getMessage("DIRECTORY"));
        } else
        if("Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
        {
            label = messages.getMessage("BS_GENERAL_MSG", updateLabel, messages.getMessage("MAIL"));
            // For mail items the display path is rebuilt from the mail subject and the backup set
            // root.
            displayPath = MAPINodes.getDisplayPath(displayPath, currentFile.getExMailSubject(), backupSet.getBackupSetRoot(), mapiBackupManager);
            state = stateUpdatedMail;
        } else
        {
            label = messages.getMessage("BS_GENERAL_MSG", updateLabel, messages.getMessage("FILE"));
        }
        try
        {
            // Sits inside the try block, so a privilege failure is counted and logged like any
            // other upload error.
            enableBackupPrivilege2(backupSet, backupSetEvent);
            // Delta path: the delta is uploaded with its on-disk length, then the checksum with
            // type "DeltaChk", and the delta file is deleted only if both uploads succeed.
            if(currentFile.isDeltaFile())
            {
                File deltaFile = new File(filePath);
                String fullBackupJob = currentFile.getFullBackupJob();
                uploadDeltaFile(deltaFile.getAbsolutePath(), fullPath, deltaFile.length(), Long.parseLong(currentFile.getLastModified()), currentFile.getType(), exMailId, exMailFrom, exMailTo, exMailReceivedDate, exMailSentDate, exMailSubject, fullBackupJob, filePermission, extType, actualOrgFileSize, objectType, targetPath, targetCanonicalPath, targetType, displayPath, displayName);
                String checksumLabel = messages.getMessage("CHECKSUM");
                FileProgressEvent fileprogressevent = new FileProgressEvent("upd", "[" + checksumLabel + "]", displayPath, "", 0);
                uploadChecksumFile(file.getPath(), fullPath, file.length(), file.lastModified(), "DeltaChk", fileprogressevent, displayPath, "upd", displayName);
                FileUtil.delete(new File(filePath));
            } else
            {
                // The directory flag comes from the object type, except in "VMware Virtualization"
                // sets, which use isVmDirectory.
                boolean isDirectory = BackupFile3.isDirectoryType(currentFile.getFileSystemObjectType());
                if("VMware Virtualization".equals(backupSet.getBackupSetType()))
                    isDirectory = currentFile.isVmDirectory();
                FileProgressEvent fileprogressevent1 = new FileProgressEvent("upd", "[" + ((String) (label)) + "]", displayPath, "", 0);
                // The file != null argument tells the uploader whether a checksum file accompanies
                // this upload.
                uploadFileWithRetry(filePath, fullPath, eventKey(state), file != null, file, typeCode, fileSize, Long.parseLong(currentFile.getLastModified()), exMailId, exMailFrom, exMailTo, exMailReceivedDate, exMailSentDate, exMailSubject, "", filePermission, extType, actualOrgFileSize, objectType, targetPath, targetCanonicalPath, targetType, fileprogressevent1, displayPath, "upd", isDirectory, displayName);
                if(file != null)
                {
                    String checksumLabel = messages.getMessage("CHECKSUM");
                    FileProgressEvent fileprogressevent2 = new FileProgressEvent("upd", "[" + checksumLabel + "]", displayPath, "", 0);
                    uploadChecksumFile(file.getPath(), fullPath, file.length(), file.lastModified(), "", fileprogressevent2, displayPath, "upd", displayName);
                }
            }
            EventCounters eventcounters = new EventCounters();
            eventcounters.count = 1;
            eventcounters.bytes = 1536L;
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            // The entry is counted as failed before deciding how the missing file is reported.
            statsUpdater.countObject(currentFile, false);
            // In "FILE" sets a file that vanished after the backup started is reported as info,
            // not as an error.
            if("FILE".equals(backupSet.getBackupSetType()))
            {
                String message = messages.getMessage("BS_FILE_REMOVED_AFTER_BACKUP_STARTED", fullPath);
                backupSetEvent.fireLogInfoEvent(message);
                backupSetEvent.fireLogServerInfoEvent(message);
                return;
            }
            String stackTrace = FileBackupException.getStackTraceText(filenotfoundexception);
            // The error message key is always the one following the state chosen above.
            String message= messages.getMessage(eventKey(state + 1), fullPath, stackTrace);
            logError(message);
            return;
        }
        catch(InterruptedExpt interruptedexpt)
        {
            // An interruption returns without counting the entry or logging anything.
            return;
        }
        catch(QuotaExceededExpt quotaexceededexpt)
        {
            backupSetEvent.fireQuotaExceededEvent(quotaexceededexpt.getMessage());
            return;
        }
        catch(GroupQuotaExceededExpt groupquotaexceededexpt)
        {
            backupSetEvent.fireQuotaExceededEvent(groupquotaexceededexpt.getMessage());
            return;
        } catch (GroupTotalQuotaExceededExpt e) {
            // No return here; control reaches the final return with the same effect.
            backupSetEvent.fireQuotaExceededEvent(e.getMessage());
        } catch(Throwable throwable)
        {
            // Any other Throwable, Errors included, is counted as failed and logged with its stack
            // trace.
            statsUpdater.countObject(currentFile, false);
            String stackTrace = FileBackupException.getStackTraceText(throwable);
            String message = messages.getMessage(eventKey(state + 1), fullPath, stackTrace);
            logError(message);
            return;
        }
        finally
        {
            // Runs after success and after every caught failure, so the checksum file is removed
            // in both cases.
            if(file != null)
                FileUtil.delete(file);
        }
        return;
    }

    /**
     * Fires only the general error event, not a server event; subclasses may override it to route
     * errors differently.
     */
    protected void logError(Object obj)
    {
        backupSetEvent.fireLogErrorEvent(obj);
    }
}
