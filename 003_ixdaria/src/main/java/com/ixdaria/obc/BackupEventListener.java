/*
 * Turns the events of one backup run into updates on the BackupSetCmd it was built with. Log
 * handlers pass messages to job.localMonitor, to job.backupSetEvent or to server log RPCs. Stop
 * handlers call stop on job.remoteTree and job.localTree when they are set, record a key in
 * job.stopSuccessKey, set job.stopped and release job.waiter so the waiting thread resumes. File
 * handlers hand BackupFile payloads or paths to job.localTracker when one exists. Most handlers
 * are synchronized on this listener, so those handlers cannot interleave their reads and writes of
 * the shared job fields.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.EventDetail;
import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.core.bset.rpc.LogErrorRpc;
import com.ixdaria.obc.core.bset.rpc.LogInfoRpc;
import com.ixdaria.obc.core.bset.rpc.LogWarnRpc;

import java.io.File;

class BackupEventListener extends EventListenerAdapter
{
    /**
     * The only state the listener uses; each handler reads or changes fields of this job, which
     * RemoteFileListTask also changes.
     */
    private final BackupSetCmd job;

    BackupEventListener(BackupSetCmd job)
    {
        this.job = job;
    }

    /**
     * With an EventDetail payload, its value is logged under its name as the key; any other
     * payload logs the event's toString with a null key. Only the local monitor is told.
     */
    synchronized public void onEvent2(ObjectEvent aEvent)
    {
        Object obj = aEvent.getPayload();
        String msg = (obj instanceof EventDetail) ? ((EventDetail)obj).getValue() : aEvent.toString();
        String k = (obj instanceof EventDetail) ? ((EventDetail)obj).getName() : null;
        // For a seed load the message is wrapped as BS_GENERAL_MSG with the BS_SEED_LOAD text
        // first, and every log handler from onEvent1 to onEvent7 wraps it the same way.
        if (job.seedLoad)
            msg = job.obcRes.getMessage("BS_GENERAL_MSG", job.obcRes.getMessage("BS_SEED_LOAD"), msg);

        job.localMonitor.logInfo(msg, k);
    }

    /**
     * Warning: after the local log, the message goes to the backup log as a FileStatusEvent, may
     * downgrade the stop key, and is then raised as a server warning.
     */
    synchronized public void onEvent3(ObjectEvent aEvent)
    {
        Object obj = aEvent.getPayload();
        String msg = (obj instanceof EventDetail) ? ((EventDetail)obj).getValue() : aEvent.toString();
        String k = (obj instanceof EventDetail) ? ((EventDetail)obj).getName() : null;
        if (job.seedLoad)
            msg = job.obcRes.getMessage("BS_GENERAL_MSG", job.obcRes.getMessage("BS_SEED_LOAD"), msg);

        job.localMonitor.logWarn(msg, k);

        FileStatusEvent saFileEvent = new FileStatusEvent();

        // Message, empty detail and status -1 are the fields that every backup-log entry built in
        // this listener carries.
        saFileEvent.message = msg;
        saFileEvent.detail = "";
        saFileEvent.status = -1;
        job.backupSetEvent.fireLogBackupEvent(saFileEvent);

        // Only a plain success becomes success with warning; keys such as
        // BS_STOP_SUCCESS_WITH_ERROR or BS_STOP_BY_USER are kept, so a warning never masks an
        // error or a stop. The key must not be null here, since equals is called on it.
        if (job.stopSuccessKey.equals("BS_STOP_SUCCESS"))
            job.stopSuccessKey = "BS_STOP_SUCCESS_WITH_WARNING";
        job.backupSetEvent.fireLogServerWarnEvent(msg);
    }

    /**
     * Error: follows the same route as onEvent3, except that an Exception payload supplies its
     * getMessage, which can be null, and the message is raised as a server error.
     */
    synchronized public void onEvent4(ObjectEvent aEvent)
    {
        Object obj = aEvent.getPayload();

        String msg = (obj instanceof EventDetail) ? ((EventDetail)obj).getValue() : (obj instanceof Exception) ? ((Exception)obj).getMessage() : aEvent.toString();
        String k = (obj instanceof EventDetail) ? ((EventDetail)obj).getName() : null;
        if (job.seedLoad)
            msg = job.obcRes.getMessage("BS_GENERAL_MSG", job.obcRes.getMessage("BS_SEED_LOAD"), msg);

        job.localMonitor.logError(msg, k);

        FileStatusEvent saFileEvent = new FileStatusEvent();

        saFileEvent.message = msg;
        saFileEvent.detail = "";
        saFileEvent.status = -1;
        job.backupSetEvent.fireLogBackupEvent(saFileEvent);

        // Set without a check, so an error replaces whatever key was recorded before, a stop key
        // included.
        job.stopSuccessKey = "BS_STOP_SUCCESS_WITH_ERROR";
        job.backupSetEvent.fireLogServerErrorEvent(msg);
    }

    // event handler for info log
    synchronized public void onEvent5(ObjectEvent aEvent)
    {
        // Server info log: LogInfoRpc gets the user config's host and port, the backup set id, the
        // job name and the message, and handleReply is passed job.backupSetEvent. Nothing is
        // logged locally.
        ServerInfo conf = job.context.getUserConfig();

        String hostname = conf.getHost();
        String port = conf.getPort();
        String msg = aEvent.toString();
        if (job.seedLoad)
            msg = job.obcRes.getMessage("BS_GENERAL_MSG", job.obcRes.getMessage("BS_SEED_LOAD"), msg);

        LogInfoRpc logInfoRpc = new LogInfoRpc(hostname, port, job.backupSet.getId(), job.jobName, msg, job.context);

        logInfoRpc.handleReply(job.backupSetEvent);
    }

    // event handler for warning log
    synchronized public void onEvent6(ObjectEvent aEvent)
    {
        ServerInfo conf = job.context.getUserConfig();

        String hostname = conf.getHost();
        String port = conf.getPort();
        String msg = aEvent.toString();
        if (job.seedLoad)
            msg = job.obcRes.getMessage("BS_GENERAL_MSG", job.obcRes.getMessage("BS_SEED_LOAD"), msg);

        // Same as onEvent5 but with LogWarnRpc; after the RPC the message is also raised as a
        // local warning.
        LogWarnRpc logWarnRpc = new LogWarnRpc(hostname, port, job.backupSet.getId(), job.jobName, msg, job.context);
        logWarnRpc.handleReply(job.backupSetEvent);

        job.backupSetEvent.fireLogLocalWarnEvent(msg);

    }

    // event handler for error log
    synchronized public void onEvent7(ObjectEvent aEvent)
    {
        ServerInfo conf = job.context.getUserConfig();

        String hostname = conf.getHost();
        String port = conf.getPort();
        String msg = aEvent.toString();
        if (job.seedLoad)
            msg = job.obcRes.getMessage("BS_GENERAL_MSG", job.obcRes.getMessage("BS_SEED_LOAD"), msg);

        // Same as onEvent6 but with LogErrorRpc; the local error is raised after the RPC call
        // returns.
        LogErrorRpc logErrorRpc = new LogErrorRpc(hostname, port, job.backupSet.getId(), job.jobName, msg, job.context);

        logErrorRpc.handleReply(job.backupSetEvent);

        job.backupSetEvent.fireLogLocalErrorEvent(msg);

    }

    // event handler for interruption by error event
    synchronized public void onEvent8(ObjectEvent aEvent)
    {
        // System-error stop: the event text is logged as an error and the key becomes
        // BS_STOP_BY_SYSTEM_ERROR before the waiter is released.
        String msg = aEvent.toString();

        // Each tree is stopped only if it exists, because either can still be null when a stop
        // arrives, for example before RemoteFileListTask assigns remoteTree.
        if (job.remoteTree != null)
            job.remoteTree.stop();

        if (job.localTree != null)
            job.localTree.stop();

        job.stopSuccessKey = "BS_STOP_BY_SYSTEM_ERROR";
        job.backupSetEvent.fireLogErrorEvent(msg);
        job.stopped = true;

        // Released last, so the thread waiting on it resumes only after both trees are stopped and
        // the key and flag are in place.
        job.waiter.release();
    }

    // event handler for interruption by user event
    synchronized public void onEvent9(ObjectEvent aEvent)
    {
        // User stop: the same sequence as onEvent8 with BS_STOP_BY_USER, but nothing is logged.
        if (job.remoteTree != null)
            job.remoteTree.stop();

        if (job.localTree != null)
            job.localTree.stop();

        job.stopSuccessKey = "BS_STOP_BY_USER";
        job.stopped = true;

        job.waiter.release();
    }

    // event handler for interruption by quota exceed event
    synchronized public void onEvent10(ObjectEvent aEvent)
    {
        if (job.remoteTree != null)
            job.remoteTree.stop();

        if (job.localTree != null)
            job.localTree.stop();

        // Don't fire the event twice
        if (!job.stopSuccessKey.equals("BS_STOP_BY_QUOTA_EXCEEDED"))
            job.backupSetEvent.fireLogErrorEvent(aEvent.getPayload().toString());

        // Set after the check, so the first quota event logs its payload's text and sets the key,
        // and any later one finds BS_STOP_BY_QUOTA_EXCEEDED and only repeats the stops and the
        // release. The payload must not be null.
        job.stopSuccessKey = "BS_STOP_BY_QUOTA_EXCEEDED";

        job.stopped = true;

        job.waiter.release();
    }

    // event handler for interruption by scheduler event
    synchronized public void onEvent11(ObjectEvent aEvent)
    {
        // Scheduler stop: the same sequence as onEvent9 with BS_STOP_BY_SCHEDULER.
        if (job.remoteTree != null)
            job.remoteTree.stop();

        if (job.localTree != null)
            job.localTree.stop();

        job.stopSuccessKey = "BS_STOP_BY_SCHEDULER";
        job.stopped = true;

        job.waiter.release();
    }

    // event handler for still running event
    synchronized public void onEvent14(ObjectEvent aEvent)
    {
        if (job.remoteTree != null)
            job.remoteTree.stop();

        if (job.localTree != null)
            job.localTree.stop();

        // The event text is logged as info here, not as an error.
        job.backupSetEvent.fireLogInfoEvent(aEvent.toString());

        // The key and flag are set before the waiter is released, so the resumed thread already
        // sees "BS_STILL_RUNNING" and the stop.
        job.stopSuccessKey = "BS_STILL_RUNNING";
        job.stopped = true;

        job.waiter.release();
    }

    // Event handler of snapshot start
    synchronized public void onEvent20(ObjectEvent aEvent)
    {

        // Snapshot start is reported as a backup-log entry, a local info log and a server info
        // log; onEvent21, onEvent22 and onEvent26 use the same three steps with their own resource
        // messages.
        String msg = job.obcRes.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", job.obcRes.getMessage("SC_SNAPSHOT_START"));

        FileStatusEvent saFileEvent = new FileStatusEvent();

        saFileEvent.message = msg;
        saFileEvent.detail = "";
        saFileEvent.status = -1;
        job.backupSetEvent.fireLogBackupEvent(saFileEvent);

        job.backupSetEvent.fireLogInfoEvent(msg);
        job.backupSetEvent.fireLogServerInfoEvent(msg);
    }

    // Event handler of snapshot created
    synchronized public void onEvent21(ObjectEvent aEvent)
    {

        String msg = job.obcRes.getMessage("SC_SNAPSHOT_CREATED");

        FileStatusEvent saFileEvent = new FileStatusEvent();

        saFileEvent.message = msg;
        saFileEvent.detail = "";
        saFileEvent.status = -1;
        job.backupSetEvent.fireLogBackupEvent(saFileEvent);

        job.backupSetEvent.fireLogInfoEvent(msg);
        job.backupSetEvent.fireLogServerInfoEvent(msg);
    }

    // Event handler of snapshot delete
    synchronized public void onEvent22(ObjectEvent aEvent)
    {
        String guid = aEvent.toString();
        // The event text is looked up through job.shadowCopy.getIDToVolume, whose result must not
        // be null. A missing trailing separator is added, so on Windows C: becomes C:\ in the
        // message.
        String vol = job.shadowCopy.getIDToVolume(guid);
        if (vol.endsWith(File.separator) == false)
        {
            vol = vol + File.separator;
        }
        String msg = job.obcRes.getMessage("SC_SNAPSHOT_DELETE", vol);

        FileStatusEvent saFileEvent = new FileStatusEvent();

        saFileEvent.message = msg;
        saFileEvent.detail = "";
        saFileEvent.status = -1;
        job.backupSetEvent.fireLogBackupEvent(saFileEvent);

        job.backupSetEvent.fireLogInfoEvent(msg);
        job.backupSetEvent.fireLogServerInfoEvent(msg);
    }

    // Event handler of snapshot invalid volume
    synchronized public void onEvent23(ObjectEvent aEvent)
    {
        String volume = aEvent.toString();
        String msg = job.obcRes.getMessage("SC_VOL_INVALID", volume);
        // Invalid snapshot volume: only a local warning is raised, with no backup-log entry and no
        // server log.
        job.backupSetEvent.fireLogWarnEvent(msg);
    }

    // Event handler of invalid volume
    synchronized public void onEvent25(ObjectEvent aEvent)
    {
        String volume = aEvent.toString();
        String msg = job.obcRes.getMessage("SC_VOL_INVALID", volume);
        // Builds the same message and raises the same warning as onEvent23.
        job.backupSetEvent.fireLogWarnEvent(msg);
    }

    // Event handler of snapshot retry
    synchronized public void onEvent26(ObjectEvent aEvent)
    {
        String volume = aEvent.toString();
        // Retry notice for the volume named by the event text, reported in the same three ways as
        // onEvent20.
        String msg = job.obcRes.getMessage("SC_RETRY_MSG", volume);

        FileStatusEvent saFileEvent = new FileStatusEvent();

        saFileEvent.message = msg;
        saFileEvent.detail = "";
        saFileEvent.status = -1;
        job.backupSetEvent.fireLogBackupEvent(saFileEvent);

        job.backupSetEvent.fireLogInfoEvent(msg);
        job.backupSetEvent.fireLogServerInfoEvent(msg);
    }

    synchronized public void logInfoIfNotObm(ObjectEvent aEvent)
    {
        // Does nothing when the context reports OBM; otherwise the event text goes to the backup
        // log and the local info log, never to the server.
        if (!job.context.isObm())
        {
            String msg = aEvent.toString();
            FileStatusEvent saFileEvent = new FileStatusEvent();

            saFileEvent.message = msg;
            saFileEvent.detail = "";
            saFileEvent.status = -1;
            job.backupSetEvent.fireLogBackupEvent(saFileEvent);

            job.backupSetEvent.fireLogInfoEvent(msg);
        }
    }

    synchronized public void onEvent44(ObjectEvent aEvent)
    {
        // The path handlers onEvent44 to onEvent48 pass the event text to the matching
        // localTracker callback and do nothing while no tracker is set.
        if (job.localTracker != null)
        {
            String file = aEvent.toString();
            job.localTracker.onIterateFile(file);
        }
    }

    synchronized public void onEvent45(ObjectEvent aEvent)
    {
        if (job.localTracker != null)
        {
            String file = aEvent.toString();
            job.localTracker.onAttributeFile(file);
        }
    }

    synchronized public void onEvent46(ObjectEvent aEvent)
    {
        if (job.localTracker != null)
        {
            String file = aEvent.toString();
            job.localTracker.onReparseFile(file);
        }
    }

    synchronized public void onEvent47(ObjectEvent aEvent)
    {
        if (job.localTracker != null)
        {
            String file = aEvent.toString();
            job.localTracker.onReparseFileWarning(file);
        }
    }

    synchronized public void onEvent48(ObjectEvent aEvent)
    {
        if (job.localTracker != null)
        {
            String file = aEvent.toString();
            job.localTracker.onDisconnectedFile(file);
        }
    }

    synchronized public void onEvent49(ObjectEvent aEvent)
    {
        if (job.localTracker != null)
        {
            // The payload must be a BackupFile, or the cast throws ClassCastException; its file
            // size is passed to the tracker.
            BackupFile obj = (BackupFile)aEvent.getPayload();
            long count = obj.getFileSize();
            String mark = "";
            // Checksum-pair files are marked [CD] when they are also delta checksum files and [C]
            // otherwise; all other files get an empty mark.
            if (obj.isChecksumPairFile())
            {
                if (obj.isDeltaChecksumFile())
                {
                    mark = "[CD]";
                }
                else
                {
                    mark = "[C]";
                }
            }
            job.localTracker.onFullStart(obj, mark, count);
        }
    }

    synchronized public void onEvent50(ObjectEvent aEvent)
    {
        if (job.localTracker != null)
        {
            BackupFile obj = (BackupFile)aEvent.getPayload();
            long count = obj.getFileSize();
            String mark = "";
            if (obj.isChecksumPairFile())
            {
                if (obj.isDeltaChecksumFile())
                {
                    mark = "[CD]";
                }
                else
                {
                    mark = "[C]";
                }
            }
            else
            {
                // Unlike onEvent49, a delta file that is not a checksum pair is marked with its
                // type in brackets; other files keep the empty mark.
                if (obj.isDeltaFile())
                {
                    mark = "[" + obj.getType() + "]";
                }
            }
            job.localTracker.onFullFile(obj, mark, count);
        }
    }

    synchronized public void onEvent51(ObjectEvent aEvent)
    {
        if (job.localTracker != null)
        {
            BackupFile obj = (BackupFile)aEvent.getPayload();
            long count = obj.getFileSize();
            // Skips reach the tracker with an empty mark and the file size, as do write failures
            // in onEvent52, file errors in onEvent57 and checksum failures in onEvent67.
            job.localTracker.onFullSkip(obj, "", count);
        }
    }

    public void onEvent53(ObjectEvent aEvent)
    {
        if (job.localTracker != null)
        {
            BackupFile obj = (BackupFile)aEvent.getPayload();
            long count = obj.getFileSize();
            // The mark here is the file's type without brackets, whereas onEvent50 wraps the type
            // in brackets.
            job.localTracker.onChecksumStart(obj, obj.getType(), count);
        }
    }

    synchronized public void onEvent52(ObjectEvent aEvent)
    {
        if (job.localTracker != null)
        {
            BackupFile obj = (BackupFile)aEvent.getPayload();
            long size = obj.getFileSize();
            job.localTracker.onWriteFailed(obj, "", size);
        }
    }

    synchronized public void onEvent57(ObjectEvent aEvent)
    {
        if (job.localTracker != null)
        {
            BackupFile obj = (BackupFile)aEvent.getPayload();
            long size = obj.getFileSize();
            job.localTracker.onFileError(obj, "", size);
        }
    }

    synchronized public void onEvent56(ObjectEvent aEvent)
    {
        // Stops like onEvent8, but passes the event object itself to fireLogErrorEvent and leaves
        // stopSuccessKey as it was.
        if (job.remoteTree != null)
            job.remoteTree.stop();

        if (job.localTree != null)
            job.localTree.stop();

        job.stopped = true;

        job.backupSetEvent.fireLogErrorEvent(aEvent);

        job.waiter.release();
    }

    // event handler for user locked
    synchronized public void onEvent62(ObjectEvent aEvent)
    {

        // User locked: stops the run and logs the fixed text USER_LOCKED as an error; the stop key
        // is not changed.
        if (job.remoteTree != null)
            job.remoteTree.stop();

        if (job.localTree != null)
            job.localTree.stop();

        job.stopped = true;
        job.backupSetEvent.fireLogErrorEvent("USER_LOCKED");

        job.waiter.release();
    }

    synchronized public void onEvent67(ObjectEvent aEvent)
    {
        if (job.localTracker != null)
        {
            BackupFile obj = (BackupFile)aEvent.getPayload();
            long size = obj.getFileSize();
            job.localTracker.onChecksumFail(obj, "", size);
        }
    }

    public void onEvent1(ObjectEvent aEvent)
    {
        // Same as onEvent2: applies seed-load wrapping, then logs info to the local monitor.
        Object obj = aEvent.getPayload();
        String msg = (obj instanceof EventDetail) ? ((EventDetail)obj).getValue() : aEvent.toString();
        String k = (obj instanceof EventDetail) ? ((EventDetail)obj).getName() : null;
        if (job.seedLoad)
            msg = job.obcRes.getMessage("BS_GENERAL_MSG", job.obcRes.getMessage("BS_SEED_LOAD"), msg);
        job.localMonitor.logInfo(msg, k);
    }

    // backup skipped
    synchronized public void onEvent64(ObjectEvent aEvent)
    {
        // Backup skipped: the event text is logged as info and the key is set to BACKUP_SKIPPED.
        if (job.remoteTree != null)
            job.remoteTree.stop();

        if (job.localTree != null)
            job.localTree.stop();

        job.backupSetEvent.fireLogInfoEvent(aEvent.toString());
        job.stopSuccessKey = "BACKUP_SKIPPED";
        job.waiter.release();
        job.stopped = true;

        if (BackupSetCmd.schedulerEnabled == true)
        {
            // When the static scheduler flag is set, the key is also printed to standard output.
            System.out.println(job.stopSuccessKey);
        }
    }
}
