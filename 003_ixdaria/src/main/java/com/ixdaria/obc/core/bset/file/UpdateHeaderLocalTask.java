/*
 * Applies a header update for one file to the local copy instead of sending it over RPC. It fires
 * the header and copy-info events first, builds the same FieldLengthParamList that
 * UpdateHeaderRequestTask sends, and passes its bytes to localCopier.updateHeader. It then adds
 * 1536 bytes to the local progress and counts the object. There is no cancel check, and failures
 * only fire an error event, without counting the file as failed.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventCounters;
import com.ixdaria.afc.event.TransferEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupItemList;
import com.ixdaria.obc.BackupOptions2;
import com.ixdaria.obc.BackupRecord;
import com.ixdaria.obc.core.bset.rpc.FieldLengthParamList;

public class UpdateHeaderLocalTask extends UpdateHeaderRequestTask
{
    public UpdateHeaderLocalTask(RequestGenerator requestGen, BackupFile3 backupFile, BackupOptions2 bset, ChangeFileInputBackupSet changeFileTable, MAPIExMessageBackupManager mapiManager)
        throws FileTaskException
    {
        super(requestGen, backupFile, bset, changeFileTable, mapiManager);
    }

    public void run()
    {
        try
        {
            // The events are fired before the copy, so a later failure still leaves the progress
            // line showing.
            String fullPath = currentFile.getFullPath();

            String msgDup = messages.getMessage("BS_GENERAL_MSG", messages.getMessage("UPDATE"), messages.getMessage(labelKey));
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            sb.append(msgDup);
            sb.append("]");
            TransferEvent transEvt = new TransferEvent("upd", sb.toString(), fullPath, "", 100);
            backupSetEvent.fireUpdateHeaderLocalEvent(currentFile);
            backupSetEvent.fireLogLocalCopyInfoEvent(transEvt);

            String dname = currentFile.getDisplayName();
            String perm = currentFile.getFilePermission();
            // Bad numeric text in lastModified or the original size throws here and reaches the
            // catch before any copy is made.
            long lastmodified = Long.parseLong(currentFile.getLastModified());
            String isdir;

            String extType = currentFile.getExtType();
            long orgSize = Long.parseLong(currentFile.getActualOrgFileSize());
            if (!currentFile.isDir())
                isdir = "F";
            else
                isdir = "T";

            FieldLengthParamList param = null;

            // The field order matches the request task, but here the permission is always set,
            // with no server version check.
            param = new FieldLengthParamList(backupJob, isdir, fullPath, lastmodified,
                                             extType, orgSize, statsUpdater.getTotalCount(),
                                             statsUpdater.getFileCount(),
                                             statsUpdater.getProgressBytes(false),
                                             statsUpdater.getTotalSize());
            param.setEdn(dname);
            param.setFpmit(perm);

            localCopier.updateHeader(currentFile.getFullPath(),
                                     backupJob,
                                     new BackupRecord(param.getBytes()),
                                     currentFile.getExtType(),
                                     currentFile.getType(),
                                     new BackupItemList(),
                                     overwrite,
                                     true);

            EventCounters count = new EventCounters();
            // Only bytes is set; the request tasks also set count to 1.
            count.bytes = 1536;
            backupSetEvent.fireSetLocalProcessEvent(count);

            statsUpdater.countNewObject(currentFile);
        }
        catch (Throwable ioex)
        {
            String msg = FileBackupException.getStackTraceText(ioex);
            msg = "[UpdateHeaderTask.Local.run] Unknown IOException. Error=" + msg;
            backupSetEvent.fireLogErrorEvent(msg);
        }
    }
}
