/*
 * Applies a permission update for one file to the local copy. It fires the permission and
 * copy-info events with the display path, writes the file's permission through
 * localCopier.updatePermissionEntry, then adds 1536 bytes to the local progress and counts the
 * object. There is no cancel check, and failures fire an error event with a fixed prefix, without
 * counting the file as failed.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventCounters;
import com.ixdaria.afc.event.TransferEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupItemList;
import com.ixdaria.obc.BackupOptions2;

public class UpdatePermissionLocalTask extends UpdatePermissionRequestTask
{
    public UpdatePermissionLocalTask(RequestGenerator requestGen, BackupFile3 backupFile, BackupOptions2 bset, ChangeFileInputBackupSet changeFileTable, MAPIExMessageBackupManager mapiManager)
        throws FileTaskException
    {
        super(requestGen, backupFile, bset, changeFileTable, mapiManager);
    }

    public void run()
    {
        try
        {
            String fullPath = currentFile.getFullPath();
            String localName = displayPath(currentFile);
            // labelKey comes from the parent constructor, so mail sets show the mail property
            // label and v8Plus runs show the resource label.
            String msgDup = messages.getMessage("BS_GENERAL_MSG", messages.getMessage("UPDATE"), messages.getMessage(labelKey));
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            sb.append(msgDup);
            sb.append("]");
            TransferEvent transEvt = new TransferEvent("upd", sb.toString(), localName, "", 100);
            backupSetEvent.fireUpdatePermissionLocalEvent(currentFile);
            backupSetEvent.fireLogLocalCopyInfoEvent(transEvt);

            // Only the permission string, types and overwrite flag go to the copier; no
            // FieldLengthParamList is built on this route.
            localCopier.updatePermissionEntry(currentFile.getFullPath(),
                                         backupJob,
                                         currentFile.getFilePermission(),
                                         currentFile.getExtType(),
                                         currentFile.getType(),
                                         new BackupItemList(),
                                         overwrite);
            EventCounters count = new EventCounters();
            // A fixed 1536 bytes is counted per entry, the same figure the request tasks report.
            count.bytes = 1536;
            backupSetEvent.fireSetLocalProcessEvent(count);

            statsUpdater.countNewObject(currentFile);
        }
        catch (Throwable ioex)
        {
            String msg = FileBackupException.getStackTraceText(ioex);
            msg = "[UpdatePermissionTask.Local.run] Unknown IOException. Error=" + msg;
            backupSetEvent.fireLogErrorEvent(msg);
        }
    }
}
