/*
 * Uploads a newly found entry. run classifies it as link, directory, mail item or plain file and
 * picks the matching state, label and type letter. An entry flagged deleted gets a checksum file;
 * any other entry is uploaded with retry. When a spool file exists, its checksum is uploaded and
 * the file is then deleted. canProceed links the task to a NewFileTask on a containing directory
 * and, for file system objects, to a DeleteFileTask on the identical path. Failures split four
 * ways: missing files are logged as info for FILE and MAPI sets, quota exceptions become quota
 * events, interruption ends silently, and anything else is counted and logged as an error.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.FileProgressEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.TaskContext;
import com.ixdaria.obc.VMHost;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions2;

import java.io.File;
import java.io.FileNotFoundException;

//----------------------------------------------------------------------------
// DESCRIPTION
//
// This is a task that backs up a new file. The task checks if the file is a link,
// a directory or a file before it uploads it.
//----------------------------------------------------------------------------

public class NewFileTask extends BackupRequestTask
{

 public NewFileTask(RequestGenerator requestGenerator,
                    BackupFile3 backupFile,
                    BackupOptions2 backupOptions,
                    ChangeFileInputBackupSet changeFileInputBackupSet,
                    MAPIExMessageBackupManager mapiMessageBackupManager,
                    VMHost vMHost)
   throws FileTaskException
 {
  // The request is created from the generator's new-file class; vMHost is passed through to the
  // parent.
  super(requestGenerator, backupFile, createRequest(requestGenerator, requestGenerator.getNewFileClass()), backupOptions, changeFileInputBackupSet, mapiMessageBackupManager, vMHost);
 }

 public boolean canProceed(TaskContext task)
 {
  // The same separator-aware containment as MoveFileTask.isUnderPath, written inline. If the other
  // task's directory is /a/b, this path /a/b/c returns true, /a/bc returns false, and /a/b itself
  // returns true.
  if (task instanceof NewFileTask)
  {
   NewFileTask newFileTask = (NewFileTask)task;
   String fullPath = currentFile.getFullPath();
   String newFileTaskFullPath = newFileTask.currentFile.getFullPath();
   return newFileTask.currentFile.isDir() && fullPath.startsWith(newFileTaskFullPath)
     && (fullPath.length() == newFileTaskFullPath.length()
         || newFileTaskFullPath.endsWith("/") || newFileTaskFullPath.endsWith("\\")
         || fullPath.charAt(newFileTaskFullPath.length()) == '/' || fullPath.charAt(newFileTaskFullPath.length()) == '\\');
  }
  // A delete matches only when this entry is a file system object, or one pointing to a directory,
  // and the two full paths are exactly equal.
  if ((task instanceof DeleteFileTask) && (currentFile.isFileSystemObject() || currentFile.isFileSystemObjectToDir()))
  {
   DeleteFileTask deleteFileTask = (DeleteFileTask)task;
   return currentFile.getFullPath().equals(deleteFileTask.currentFile.getFullPath());
  }
  else
   return false;
 }

 public void run() {
  if (cancelled)
   return;
        String sRemovePath = currentFile.getFullPath();
        String sFilePermission = currentFile.getFilePermission();
        String sBDBFileName = currentFile.getFilePath();
        String sEmailId = currentFile.getExMailId();
        String sExMailFrom = currentFile.getExMailFrom();
        String sExMailTo = currentFile.getExMailTo();
        String sExMailRecievedDate = currentFile.getExMailRecievedDate();
        String sExMailSentDate = currentFile.getExMailSentDate();
        String sExMailSubject = currentFile.getExMailSubject();
        String sExtType = currentFile.getExtType();
        byte fileSystemObjectType = currentFile.getFileSystemObjectType();
        String fileSystemObjectTargetPath = currentFile.getFileSystemObjectTargetPath();
        String fileSystemObjectTargetCanonicalPath = currentFile.getFileSystemObjectTargetCanonicalPath();
        byte fileSystemObjectTarget = currentFile.getFileSystemObjectTargetType();
        // May be null. Whether it exists decides the flag passed to uploadFileWithRetry, the
        // checksum upload and the cleanup in the finally block.
        File spoolFile = currentFile.getTempFile();
        // Defaults for a plain file: stateNewFile with type letter F. The branches below override
        // them.
        int state = stateNewFile;
        String backupFileType = messages.getMessage("NEW");
        String backupFileTypeDetail = "F";
        String displayPath = displayPath(currentFile);
        String displayFileName = currentFile.getDisplayName();
        try
{
            enableBackupPrivilege2(backupSet, backupSetEvent);

            String label;
            // Tested before isDir, so an entry whose object type passes isFileTypeCode is labelled
            // a link, with letter L, even if it is also a directory.
            if (BackupFile3.isFileTypeCode(fileSystemObjectType))
            {
             label = messages.getMessage("BS_GENERAL_MSG", backupFileType, messages.getMessage("LINK"));
             state = stateNewLink;
             backupFileTypeDetail = "L";
            }
            else if (currentFile.isDir())
            {
             label = messages.getMessage("BS_GENERAL_MSG", backupFileType, messages.getMessage("DIRECTORY"));
             state = stateNewDir;
             backupFileTypeDetail = "T";
            }
            else if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
            {
             label = messages.getMessage("BS_GENERAL_MSG", backupFileType, messages.getMessage("MAIL"));
             state = stateNewMail;
            }
            else
            {
             label = messages.getMessage("BS_GENERAL_MSG", backupFileType, messages.getMessage("FILE"));
            }

            // By default the hidden flag comes from the object type being a directory type. VMware
            // sets use the file's own isHidden instead.
            boolean isHiddenFile = BackupFile3.isDirectoryType(currentFile.getFileSystemObjectType());
            if ("VMware Virtualization".equals(backupSet.getBackupSetType()))
            {
                isHiddenFile = currentFile.isHidden();
            }
            FileProgressEvent fileProgressEvent = new FileProgressEvent("new", "[" + label + "]", displayPath, "", 0);
            long fileSize = currentFile.getFileSize();
            // Both values are parsed from strings. A non-numeric value throws here and is handled
            // by the Throwable catch, with the state already chosen.
            long actualOrgFileSize = Long.parseLong(currentFile.getActualOrgFileSize());
            long lastModified = Long.parseLong(currentFile.getLastModified());
            String messageKey = eventKey(state);
            try
            {

                // An entry flagged deleted is not uploaded. A checksum file is generated instead,
                // and the object is counted using the spool file's length rather than fileSize.
                if (currentFile.isDeleted2())
                {
                    genChecksumFile(sBDBFileName, sRemovePath, fileSize, sEmailId, spoolFile, "new", displayPath, false);
                    statsUpdater.countObject(currentFile, false, spoolFile.length());
                } else {
                    uploadFileWithRetry(sBDBFileName, sRemovePath, messageKey, spoolFile != null, spoolFile, backupFileTypeDetail, fileSize, lastModified, sEmailId,
                          sExMailFrom, sExMailTo, sExMailRecievedDate, sExMailSentDate, sExMailSubject, "", sFilePermission, sExtType, actualOrgFileSize,
                          fileSystemObjectType, fileSystemObjectTargetPath, fileSystemObjectTargetCanonicalPath, fileSystemObjectTarget, fileProgressEvent, displayPath, "new", isHiddenFile, displayFileName);
                }

                // Runs after either branch, but only when a spool file exists.
                if (spoolFile != null) {
                    String checksumLabel = messages.getMessage("CHECKSUM");
                    FileProgressEvent fileProgressEventChecksum = new FileProgressEvent("new", "[" + checksumLabel + "]", displayPath, "", 0);
                    uploadChecksumFile(spoolFile.getPath(), sRemovePath, spoolFile.length(), spoolFile.lastModified(), "", fileProgressEventChecksum, displayPath, "new", displayFileName);
                }
            }
            finally
            {
                // The spool file is deleted even when an upload throws, before the outer catches
                // run.
                if (spoolFile != null)
                    FileUtil.deleteFile(spoolFile);
            }

        } catch (FileNotFoundException e) {
            // Counted as failed for every set type. Only the log level and message depend on the
            // set type.
            statsUpdater.countObject(currentFile, false);
            if ("FILE".equals(backupSet.getBackupSetType()))
            {
                // The file was removed after the backup started; it is only logged.
                String msg = messages.getMessage("BS_FILE_REMOVED_AFTER_BACKUP_STARTED", displayPath);
                backupSetEvent.fireLogInfoEvent( msg );
                backupSetEvent.fireLogServerInfoEvent( msg );
            }

            else if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
            {
                String msg = messages.getMessage("BS_FILE_REMOVED_AFTER_BACKUP_STARTED", displayPath);
                backupSetEvent.fireLogInfoEvent( msg );
                backupSetEvent.fireLogServerInfoEvent( msg );
            }
            else
            {
                String stackTrace = FileBackupException.getStackTraceText(e);
                // For other set types the error uses the state's failure key, state + 1, with the
                // stack trace.
                logError(messages.getMessage(eventKey(state + 1), displayPath, stackTrace));
            }
        } catch (InterruptedExpt _ex) {
            // Interruption ends the task with no count and no log.
            return;
        } catch (QuotaExceededExpt _qee) {
            // The three quota exceptions raise only a quota event; the object is not counted here.
            backupSetEvent.fireQuotaExceededEvent( _qee.getMessage() );
        } catch (GroupQuotaExceededExpt _tmp) {
            backupSetEvent.fireQuotaExceededEvent( _tmp.getMessage() );
        } catch (GroupTotalQuotaExceededExpt _tmp2) {
            backupSetEvent.fireQuotaExceededEvent( _tmp2.getMessage() );
        } catch (Throwable throwable) {
            // Catches everything else, including parse errors and Errors, counting the object as
            // failed and logging with state + 1.
            statsUpdater.countObject(currentFile, false);
            String stackTrace = FileBackupException.getStackTraceText(throwable);
            logError(messages.getMessage(eventKey(state + 1), displayPath, stackTrace));
        }
        }

 /**
  * Every error log from run goes through here, so a subclass can redirect it by overriding.
  */
 protected void logError(Object obj)
 {
  backupSetEvent.fireLogErrorEvent(obj);
 }
}
