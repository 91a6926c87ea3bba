/*
 * Backup database built from the change file input backup set instead of a remote copy. The index
 * stream is opened through openRemoteStream, and a rebuild walks the Current tree of that set. The
 * constructor marks a rebuild pending when the input set asks for one. rebuildBdb then scans,
 * clears the set's flag, reloads and counts the rebuild. Event text gets a local-copy label when
 * isLocalCopy is set, and retries are disabled.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.event.Message;
import com.ixdaria.obc.BfsAccessException;
import com.ixdaria.obc.BfsLockException;
import com.ixdaria.obc.BackupFile;
import com.ixdaria.obc.BackupFileIterator;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.core.AppConfig;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

//----------------------------------------------------------------------------
// DESCRIPTION
//
// BDB read from the "index" stream of the change file input backup set.
//----------------------------------------------------------------------------

public class LocalBackupBdb extends RemoteBdb {
    /**
     * Read once at class load. Only the value "true", in any case, turns on console output.
     */
    private static final boolean printDebug = "true".equalsIgnoreCase(System
            .getProperty("com.ixdaria.obc.core.file.LocalBackupBDB.printout"));

    private boolean isLocalCopy = false;

    public LocalBackupBdb(ChangeFileInputBackupSet inputBackupSet, AppConfig serverPref, BackupSet backupSet,
                                 String deviceId, BackupSetEvent backupSetEvent, boolean isLocalCopy, String dateFormat, String remoteUser)
                throws BfsAccessException, BfsLockException {
        super(serverPref, backupSet, deviceId, backupSetEvent, dateFormat, remoteUser);
        // The inherited filter now points at the input set, so every later stream and listing call
        // goes to it.
        filter = inputBackupSet;
        this.isLocalCopy = isLocalCopy;

        // Only sets the flag; a pending value already true in the parent is never cleared here.
        if (inputBackupSet.isRebuildRequired()) {
            rebuildPending = true;
        }
    }

    protected String getFileNamePrefix()
    {
        return "LocalCopy";
    }

    public String toString() {
        return new StringBuffer().append("[LocalBackupBDB] BDB Filename: ").append(bdbFile.getName()).toString();
    }

    protected void rebuildBdb() throws IOException {
        if (printDebug)
            System.out.println(new StringBuffer().append(toString()).append(" ReBuild BDB").toString());

        // The rebuild message is nested: the general-with-symbol format first, then wrapped again
        // with the local-copy label when isLocalCopy is true.
        String msg = resources.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", resources.getMessage("BS_REBUILD_INDEX"));

        if (isLocalCopy) {
            msg = resources.getMessage("BS_GENERAL_MSG", resources.getMessage("BS_LOCAL_COPY"), msg);
        }

        FileStatusEvent fileStatusEvent = new FileStatusEvent();
        fileStatusEvent.message = msg;
        fileStatusEvent.detail = "";
        fileStatusEvent.status = -1;
        event.fireLogBackupEvent(fileStatusEvent);

        event.fireLogLocalInfoEvent(msg);
        event.fireLogInfoEvent(msg);

        // Order matters. The scan runs first, and only after it succeeds are the set's flag and
        // rebuildPending cleared and the BDB reloaded. If scanning throws, both flags stay set and
        // rebuildCount is unchanged. The finally block still logs the completion message.
        try {
            scanDirectories("");
            filter.clearRebuildFlag();
            rebuildPending = false;
            loadRemoteBdb();
            rebuildCount++;
        } finally {
            if (printDebug)
                System.out.println(new StringBuffer().append(toString()).append(" ReBuild BDB Finish").toString());

            String finishMsg = resources.getMessage("BS_GENERAL_MSG", msg, resources.getMessage("BS_COMPLETE"));

            event.fireLogLocalInfoEvent(finishMsg);
            event.fireLogInfoEvent(finishMsg);
        }
    }

    // Walks every directory below the given path
    private void scanDirectories(String path) {
        // Starts from "" for the root. Each directory's full path is fed back as the next listing
        // path, so recursion depth follows directory depth.
        BackupFileIterator itr = listCurrent(path);
        while (itr.hasNext()) {
            BackupFile file = (BackupFile) itr.next();
            if (file.isDir())
                scanDirectories(file.getFullPath());
        }
    }

    protected InputStream openRemoteStream() throws IOException {
        // The index stream is wrapped in a BufferedInputStream before being returned to the
        // parent's loader.
        return new BufferedInputStream(filter.openStream("index", true));
    }

    protected String formatEventMessage(Message event) {
        String s = super.formatEventMessage(event);

        // Adds the same local-copy label used in rebuildBdb, so all event text from a local copy
        // carries it.
        if (isLocalCopy)
            s = resources.getMessage("BS_GENERAL_MSG", resources.getMessage("BS_LOCAL_COPY"), s);

        return s;
    }

    private BackupFileIterator listCurrent(String s) {
        return filter.listFiles("Current", s);
    }

    protected boolean shouldRetry() {
        // Always false, so the parent never retries for this BDB.
        return false;
    }

    protected boolean allowRebuild() {
        // Rebuild is allowed only when the Current root lists no entries at all.
        BackupFileIterator itr = listCurrent("");
        // should not rebuild if there is still some files in the current path
        if (!itr.hasNext()) {
            return true;
        }
        return false;
    }
}
