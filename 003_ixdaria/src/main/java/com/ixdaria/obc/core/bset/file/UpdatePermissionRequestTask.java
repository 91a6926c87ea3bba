/*
 * Sends one file's permission update to the server. It chooses its label the same way
 * UpdateHeaderRequestTask does, builds a FieldLengthParamList that always carries the permission,
 * adds it to rpcSession as a file block and sends it, then counts the object. Quota exceptions
 * only fire a quota event, InterruptedExpt is ignored, and any other failure counts the file as
 * failed and logs eventKey(labelType + 1).
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventCounters;
import com.ixdaria.afc.event.FileProgressEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions2;
import com.ixdaria.obc.RuntimeFlags;
import com.ixdaria.obc.core.bset.rpc.FieldLengthParamList;
import com.ixdaria.obc.core.bset.rpc.LogItem;
import com.ixdaria.obc.core.bset.rpc.LogMessage;

public class UpdatePermissionRequestTask extends BackupRequestTask
{
    /**
     * Defaults to the permission label; the error text uses the state just after this one.
     */
    protected int labelType = stateUpdatedPermission;
    protected String labelKey = "PERMISSION";

    /**
     * Passes null for the change table and the MAPI manager.
     */
    public UpdatePermissionRequestTask(RequestGenerator requestGen, BackupFile3 backupFile, BackupOptions2 bset) throws FileTaskException
    {
        this(requestGen, backupFile, bset, null, null);
    }

    public UpdatePermissionRequestTask(RequestGenerator requestGen, BackupFile3 backupFile, BackupOptions2 bset, ChangeFileInputBackupSet changeFileTable, MAPIExMessageBackupManager mapiManager) throws FileTaskException
    {
        // The request starts with an empty path, built from the generator's update-permission
        // class.
        super(requestGen, backupFile, createRequestWithEmptyPath(requestGen, requestGen.getUpdatePermissionClass()), bset, changeFileTable, mapiManager, null);

        if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
        {
            this.labelType = stateUpdatedMailProperty;
            this.labelKey = "MAIL_PROPERTY";
        }
        else if(RuntimeFlags.v8Plus)
        {
            this.labelType = stateUpdatedResource;
            this.labelKey = "RESOURCE";
        }
    }

    public void run()
    {
        // A cancelled task neither sends nor counts.
        if (cancelled)
            return;

        String fullPath = currentFile.getFullPath();

        try
        {
            String perm = currentFile.getFilePermission();
            // Parse failures here or in the original size reach the Throwable catch and are
            // counted as failures.
            long lastmodified = Long.parseLong(currentFile.getLastModified());
            String isdir;
            String extType;
            long orgSize;
            if (!currentFile.isDir())
                isdir = "F";
            else
                isdir = "T";

            extType = currentFile.getExtType();
            orgSize = Long.parseLong(currentFile.getActualOrgFileSize());

            String localName = this.displayPath(currentFile);
            String msg = messages.getMessage(messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", messages.getMessage(this.eventKey(this.labelType))));
            msg = messages.getMessage("BS_GENERAL_MSG", msg, localName);

            String msgDup = messages.getMessage("BS_GENERAL_MSG", messages.getMessage("UPDATE"), messages.getMessage(labelKey));

            LogItem logMe = new LogItem();

            LogMessage logMes = new LogMessage("info", msg, "upd", false);
            logMe.setMessage(logMes);

            StringBuffer sb = new StringBuffer();
            sb.append("[");
            sb.append(msgDup);
            sb.append("]");

            // Unlike the header request task, the progress event shows the display path rather
            // than the full path.
            FileProgressEvent evt = new FileProgressEvent("upd", sb.toString(), localName, "", 100);

            logMe.setUploadEvent(evt);

            // Unlike the header request, the permission is passed in the constructor, ahead of
            // isdir, for every server version.
            FieldLengthParamList param = new FieldLengthParamList(backupJob, perm, isdir, fullPath, lastmodified,
                                                                  extType, orgSize, statsUpdater.getTotalCount(),
                                                                  statsUpdater.getFileCount(),
                                                                  statsUpdater.getProgressBytes(false),
                                                                  statsUpdater.getTotalSize());
            EventCounters count = new EventCounters();
            count.count = 1;
            count.bytes = 1536;
            logMe.setDialogEvent(count);

            // The events fire before the block is added and sent, and countNewObject runs only
            // after sendBackupBlock returns.
            backupSetEvent.fireLogInfoEvent(msg);
            backupSetEvent.fireLogUploadEvent(evt);
            rpcSession.addFileBlock(param);
            sendBackupBlock();
            statsUpdater.countNewObject(currentFile);
        }
        catch (InterruptedExpt _Ex)
        {
        }
        catch (QuotaExceededExpt qex)
        {
            // The quota exceptions share one handling and do not count the file as failed.
            backupSetEvent.fireQuotaExceededEvent(qex.getMessage());
        }
        catch (GroupQuotaExceededExpt qex)
        {
            backupSetEvent.fireQuotaExceededEvent(qex.getMessage());
        }
        catch (GroupTotalQuotaExceededExpt qex)
        {
            backupSetEvent.fireQuotaExceededEvent(qex.getMessage());
        }
        catch (Throwable ioex)
        {
            // Counted as failed, then logged with the label's error text, the full path and the
            // stack trace.
            statsUpdater.countObject(currentFile,
                                    false);
            String msg = FileBackupException.getStackTraceText(ioex);
            msg = messages.getMessage(this.eventKey(this.labelType + 1), fullPath, msg);
            backupSetEvent.fireLogErrorEvent(msg);
        }
    }
}
