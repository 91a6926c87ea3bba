/*
 * Turns restore events into log entries and into the job's final outcome. Each handler writes to
 * the owning command's status log, and warnings, errors, stops and cancels update the lastMessage
 * key in the command's request context, which reportStatus reads when the job ends.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.core.BackupLogger;

class RestoreEventListener extends DecryptEventAdapter {
    private final RestoreFilesCmd owner;

    RestoreEventListener(RestoreFilesCmd r) {
        owner = r;
    }

    public void onInfo(ObjectEvent evt) {
        String msg = evt.toString();

        if (BackupLogger.debug) {
            BackupLogger.log("Info", msg);
        }
        owner.statusLog.logInfo(msg);
    }

    public void onWarning(ObjectEvent evt) {
        String msg = evt.toString();

        if (BackupLogger.debug) {
            BackupLogger.log("Warn", msg);

        }

        owner.statusLog.logWarn(msg);

        // A warning downgrades the outcome only while it is still the success key, so it never
        // hides an earlier error, user stop or cancel.
        if (owner.restoreContext.lastMessage.equals(owner.restoreContext.stopSuccessKey)) {
            owner.restoreContext.lastMessage = owner.restoreContext.stopWarningKey;
        }
    }

    public void onError(ObjectEvent evt) {
        Object payload = evt.getPayload();
        // An exception payload supplies its own message; any other payload falls back to the
        // event's text.
        String msg = (payload instanceof Exception) ? ((Exception) payload).getMessage() : evt.toString();
        if (BackupLogger.debug) {
            BackupLogger.log("Error", msg);
        }
        owner.statusLog.logError(msg);
        // An error overwrites whatever outcome was recorded before it.
        owner.restoreContext.lastMessage = owner.restoreContext.stopErrorKey;
    }

    /**
     * A user stop and a cancel both flag the context as stopped and halt the monitor; they differ
     * only in the outcome key they leave behind.
     */
    public void onStop(ObjectEvent evt) {
        owner.restoreContext.stopped = true;
        owner.restoreContext.lastMessage = owner.restoreContext.stopByUserKey;
        owner.restoreContext.monitor.stop("");
    }

    public void onCancel(ObjectEvent evt) {
        owner.restoreContext.stopped = true;
        owner.restoreContext.lastMessage = owner.restoreContext.stopRestoreKey;
        owner.restoreContext.monitor.stop("");
    }
}
