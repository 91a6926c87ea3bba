/*
 * Sends one file's header update to the server. The constructor picks the label: mail property for
 * Exchange MAPI sets, resource when RuntimeFlags.v8Plus is set, and permission otherwise. run
 * builds a FieldLengthParamList from the file's metadata and the current progress counters, adds
 * it to rpcSession as a file block and sends the block, then counts the object. The label chooses
 * both the info text and the error text, the latter at eventKey(labelType + 1). Quota exceptions
 * only fire a quota event, while other failures also count the file as failed.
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

public class UpdateHeaderRequestTask extends BackupRequestTask
{
    /**
     * The error path reads eventKey(labelType + 1), the state just after the one chosen here.
     */
    protected int labelType = stateUpdatedPermission;
    protected String labelKey = "PERMISSION";

    /**
     * Passes null for the change table and the MAPI manager.
     */
    public UpdateHeaderRequestTask(RequestGenerator requestGen, BackupFile3 backupFile, BackupOptions2 bset)
        throws FileTaskException
    {
        this(requestGen, backupFile, bset, null, null);
    }

    public UpdateHeaderRequestTask(RequestGenerator requestGen, BackupFile3 backupFile, BackupOptions2 bset, ChangeFileInputBackupSet changeFileTable, MAPIExMessageBackupManager mapiManager)
        throws FileTaskException
    {
        // The request starts with an empty path, built from the generator's update-header class.
        super(requestGen, backupFile, createRequestWithEmptyPath(requestGen, requestGen.getUpdateHeaderClass()), bset, changeFileTable, mapiManager, null);
        if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getBackupSetType()))
        {
            labelType = stateUpdatedMailProperty;
            labelKey = "MAIL_PROPERTY";
        }
        else if (RuntimeFlags.v8Plus)
        {
            labelType = stateUpdatedResource;
            labelKey = "RESOURCE";
        }
    }

    public void run()
    {
        // A cancelled task neither sends nor counts.
        if (cancelled)
        {
            return;
        }

        String fullPath = currentFile.getFullPath();

        try
        {
            String msg;
            String dname = currentFile.getDisplayName();
            // Non-numeric text here or in the original size ends in the Throwable catch, which
            // counts the file as failed.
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

            msg = messages.getMessage(messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", messages.getMessage(eventKey(labelType))));
            // The label text is combined with the display path, while the progress event below
            // uses the full path.
            msg = messages.getMessage("BS_GENERAL_MSG", msg, displayPath(currentFile));
            String msgDup = messages.getMessage("BS_GENERAL_MSG", messages.getMessage("UPDATE"), messages.getMessage(labelKey));

            LogItem logMe = new LogItem();

            LogMessage logMes = new LogMessage("info", msg, "upd", false);
            logMe.setMessage(logMes);

            StringBuffer sb = new StringBuffer();
            sb.append("[");
            sb.append(msgDup);
            sb.append("]");

            FileProgressEvent evt = new FileProgressEvent("upd", sb.toString(), fullPath, "", 100);

            logMe.setUploadEvent(evt);
            FieldLengthParamList param = new FieldLengthParamList(backupJob, isdir, fullPath, lastmodified,
                                                                  extType, orgSize, statsUpdater.getTotalCount(),
                                                                  statsUpdater.getFileCount(),
                                                                  statsUpdater.getProgressBytes(false),
                                                                  statsUpdater.getTotalSize());

            param.setEdn(dname);
            if (contextHolder.isServerVersionAtLeast("6.23.2.1"))
            {
                String fpmi = currentFile.getFilePermission();
                param.setFpmit(fpmi);
            }

            EventCounters count = new EventCounters();
            count.count = 1;
            count.bytes = 1536;
            logMe.setDialogEvent(count);

            // The log and upload events fire before the block is sent, and countNewObject runs
            // only if sendBackupBlock returns.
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
            // The three quota exceptions are reported the same way and are not counted as
            // failures.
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
            // Counted as failed, then logged with the label's error text, the path and the stack
            // trace.
            statsUpdater.countObject(currentFile,
                                    false);
            String msg = FileBackupException.getStackTraceText(ioex);
            msg = messages.getMessage(eventKey(labelType + 1), fullPath, msg);
            backupSetEvent.fireLogErrorEvent(msg);
        }
    }
}
