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

/**
 * Uploads the changed content of a file, either as a delta or in full, then its checksum file, and
 * removes the temporary files afterwards.
 */
public class FileUpdateTask extends BackupRequestTask
{

    protected String displayLabel;

    public FileUpdateTask(RequestGenerator requestgenerator, BackupFile3 backupfile3, BackupOptions2 backupoptions2, String s, ChangeFileInputBackupSet changefileinputbackupset, MAPIExMessageBackupManager mapiexmessagebackupmanager, VMHost vmhost)
        throws FileTaskException
    {
        // The request is built from the generator's updated-file class inside the super call,
        // since Java requires super() to come first.
        super(requestgenerator, backupfile3, createRequest(requestgenerator, requestgenerator.getUpdatedFileClass()), backupoptions2, changefileinputbackupset, mapiexmessagebackupmanager, vmhost);
        displayLabel = s;
    }

    public void run()
    {
        // A cancelled task does nothing and records no result.
        if(cancelled)
            return;
        // T is used for object type 0 and F otherwise; links switch to L below.
        String s = 0 != currentFile.getFileSystemObjectType() ? "F" : "T";
        String s1 = currentFile.getFullPath();
        String s2 = currentFile.getFilePermission();
        String s3 = currentFile.deriveTypeFromName();
        String s4 = currentFile.getExMailId();
        String s5 = currentFile.getExMailFrom();
        String s6 = currentFile.getExMailTo();
        String s7 = currentFile.getExMailRecievedDate();
        String s8 = currentFile.getExMailSentDate();
        String s9 = currentFile.getExMailSubject();
        String s10 = currentFile.getExtType();
        long l = currentFile.getFileSize();
        // ActualOrgFileSize must be numeric. A parse failure here happens before the try, so no
        // result is recorded and the checksum file is not deleted.
        long l1 = Long.parseLong(currentFile.getActualOrgFileSize());
        File file = currentFile.getChecksumFile();
        byte byte0 = currentFile.getFileSystemObjectType();
        String s11 = currentFile.getFileSystemObjectTargetPath();
        String s12 = currentFile.getFileSystemObjectTargetCanonicalPath();
        byte byte1 = currentFile.getFileSystemObjectTargetType();
        // This selects the event key for the message; the matching error key is i + 1.
        int i = stateTwo;
        String s15 = messages.getMessage("UPDATE");
        String s16 = displayPath(currentFile);
        String s17 = currentFile.getDisplayName();
        Object obj;
        // Links take precedence over directories and mail. Type -1 never counts as a link.
        if(-1 != currentFile.getFileSystemObjectType() && currentFile.isFileSystemObject())
        {
            obj = messages.getMessage("BS_GENERAL_MSG", s15, messages.getMessage("LINK"));
            i = stateTwenty;
            s = "L";
        } else
        if(currentFile.isDir())
        {
            obj = messages.getMessage("BS_GENERAL_MSG", s15, messages.getMessage("DIRECTORY"));
        } else
        if("Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
        {
            obj = messages.getMessage("BS_GENERAL_MSG", s15, messages.getMessage("MAIL"));
            s16 = MAPINodes.getDisplayPath(s16, currentFile.getExMailSubject(), backupSet.getBackupSetRoot(), mapiBackupManager);
            i = stateTwentySix;
        } else
        {
            obj = messages.getMessage("BS_GENERAL_MSG", s15, messages.getMessage("FILE"));
        }
        try
        {
            enableBackupPrivilege2(backupSet, backupSetEvent);
            // Delta uploads send the local delta, then its checksum tagged "DeltaChk", then delete
            // the local delta file.
            if(currentFile.isDeltaFile())
            {
                File file1 = new File(s3);
                String s13 = currentFile.getFullBackupJob();
                uploadDeltaFile(file1.getAbsolutePath(), s1, file1.length(), Long.parseLong(currentFile.getLastModified()), currentFile.getType(), s4, s5, s6, s7, s8, s9, s13, s2, s10, l1, byte0, s11, s12, byte1, s16, s17);
                String s18 = messages.getMessage("CHECKSUM");
                FileProgressEvent fileprogressevent = new FileProgressEvent("upd", "[" + s18 + "]", s16, "", 0);
                uploadChecksumFile(file.getPath(), s1, file.length(), file.lastModified(), "DeltaChk", fileprogressevent, s16, "upd", s17);
                FileUtil.delete(new File(s3));
            } else
            {
                boolean flag = BackupFile3.isDirectoryType(currentFile.getFileSystemObjectType());
                // For VMware sets, directory status comes from isVmDirectory instead of the object
                // type.
                if("VMware Virtualization".equals(backupSet.getBackupSetType()))
                    flag = currentFile.isVmDirectory();
                FileProgressEvent fileprogressevent1 = new FileProgressEvent("upd", "[" + ((String) (obj)) + "]", s16, "", 0);
                uploadFileWithRetry(s3, s1, eventKey(i), file != null, file, s, l, Long.parseLong(currentFile.getLastModified()), s4, s5, s6, s7, s8, s9, "", s2, s10, l1, byte0, s11, s12, byte1, fileprogressevent1, s16, "upd", flag, s17);
                // The checksum goes up only when a checksum file exists; the call above receives
                // the same condition as a flag.
                if(file != null)
                {
                    String s19 = messages.getMessage("CHECKSUM");
                    FileProgressEvent fileprogressevent2 = new FileProgressEvent("upd", "[" + s19 + "]", s16, "", 0);
                    uploadChecksumFile(file.getPath(), s1, file.length(), file.lastModified(), "", fileprogressevent2, s16, "upd", s17);
                }
            }
            EventCounters eventcounters = new EventCounters();
            eventcounters.count = 1;
            eventcounters.startTime = 1536L;
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            // Both paths record a failure. FILE sets log a file removed after the backup started
            // as info; other set types log an error with the stack trace.
            statsUpdater.countObject(currentFile, false);
            if("FILE".equals(backupSet.getBackupSetType()))
            {
                String s24 = messages.getMessage("BS_FILE_REMOVED_AFTER_BACKUP_STARTED", s1);
                backupSetEvent.fireLogInfoEvent(s24);
                backupSetEvent.fireLogServerInfoEvent(s24);
                return;
            }
            String s20 = FileBackupException.getStackTraceText(filenotfoundexception);
            String s21= messages.getMessage(eventKey(i + 1), s1, s20);
            logError(s21);
            return;
        }
        catch(InterruptedExpt interruptedexpt)
        {
            // Interruption returns without recording a result.
            return;
        }
        catch(QuotaExceededExpt quotaexceededexpt)
        {
            // Quota errors are reported through the quota event only, with no result record or
            // error log.
            backupSetEvent.fireQuotaExceededEvent(quotaexceededexpt.getMessage());
            return;
        }
        catch(GroupQuotaExceededExpt groupquotaexceededexpt)
        {
            backupSetEvent.fireQuotaExceededEvent(groupquotaexceededexpt.getMessage());
            return;
        } catch (GroupTotalQuotaExceededExpt e) {
            backupSetEvent.fireQuotaExceededEvent(e.getMessage());
        } catch(Throwable throwable)
        {
            statsUpdater.countObject(currentFile, false);
            String s23 = FileBackupException.getStackTraceText(throwable);
            String s22 = messages.getMessage(eventKey(i + 1), s1, s23);
            logError(s22);
            return;
        }
        finally
        {
            // Runs on every exit from the try, so the checksum file is removed whether or not the
            // upload succeeded.
            if(file != null)
                FileUtil.delete(file);
        }
        return;
    }

    /**
     * Subclasses can override this to send errors elsewhere.
     */
    protected void logError(Object obj)
    {
        backupSetEvent.fireLogErrorEvent(obj);
    }
}
