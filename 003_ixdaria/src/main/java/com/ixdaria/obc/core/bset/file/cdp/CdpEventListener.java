/*
 * Turns events raised during a CDP upload into actions on the CdpUploadJob it is built with. Those
 * actions are local session log entries, server log RPCs, re-fired backup-set events, stop flags
 * and changes to the job's stopMessageKey. The stopMessageKey is the state the handlers share. A
 * warning only lifts BS_STOP_SUCCESS to its with-warning form, an error always sets the with-error
 * key, and the stop, scheduler and quota handlers each set their own key. Every local session log
 * call adds a "[jobDate] " prefix only while BackupLogger.debug is on.
 */
package com.ixdaria.obc.core.bset.file.cdp;

import com.ixdaria.afc.event.EventDetail;
import com.ixdaria.afc.event.EventListenerAdapter;
import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.ServerInfo;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.bset.rpc.CdpLogErrorRpc;
import com.ixdaria.obc.core.bset.rpc.CdpLogInfoRpc;
import com.ixdaria.obc.core.bset.rpc.CdpLogWarn;

import java.io.File;

class CdpEventListener extends EventListenerAdapter
{
	private final CdpUploadJob cdpJob;

	CdpEventListener(CdpUploadJob cdpUploadJob)
	{
		this.cdpJob = cdpUploadJob;
	}

	public void onInfo(ObjectEvent event)
	{
		// With debug on, an event whose text is "disk full" is logged as "[<jobDate>] disk full";
		// with debug off, the text is logged unchanged.
		CdpUploadJob.getBackupSetSession(cdpJob).logInfo(BackupLogger.debug ? new StringBuffer().append("[").append(CdpUploadJob.getJobDate(cdpJob))
		        .append("] ").append(event.toString()).toString() : event.toString());
	}

	public void onDetail(ObjectEvent event)
	{
		Object lPayload = event.getPayload();
        // An EventDetail payload logs its value under its name; any other payload falls back to
        // the event's own string and logs it with no name.
        if(lPayload instanceof EventDetail)
        {
    		EventDetail ev = (EventDetail) lPayload;
    		CdpUploadJob.getBackupSetSession(cdpJob).logHidden(BackupLogger.debug ? new StringBuffer().append("[").append(CdpUploadJob.getJobDate(cdpJob))
    		        .append("] ").append(ev.getValue()).toString() : ev.getValue(), ev.getName());
        }
        else
    		CdpUploadJob.getBackupSetSession(cdpJob).logHidden(BackupLogger.debug ? new StringBuffer().append("[").append(CdpUploadJob.getJobDate(cdpJob))
		        .append("] ").append(event.toString()).toString() : event.toString());
	}

	public void onWarning(ObjectEvent event)
	{
        Object lPayload = event.getPayload();
        String lWarningMessage = "";
        if(lPayload instanceof EventDetail)
        {
    		EventDetail ev = (EventDetail) lPayload;
    		CdpUploadJob.getBackupSetSession(cdpJob).logWarn(BackupLogger.debug ? new StringBuffer().append("[").append(CdpUploadJob.getJobDate(cdpJob))
    		        .append("] ").append(ev.getValue()).toString() : ev.getValue(), ev.getName());
    		// The plain value, without the debug prefix, is what gets forwarded to the server warn
    		// event below.
    		lWarningMessage = ev.getValue();
        }
        else
        {
    		CdpUploadJob.getBackupSetSession(cdpJob).logWarn(BackupLogger.debug ? new StringBuffer().append("[").append(CdpUploadJob.getJobDate(cdpJob))
    		        .append("] ").append(event.toString()).toString() : event.toString());
    		lWarningMessage = event.toString();
        }
		CdpUploadJob.getBackupSetEvent(cdpJob).fireLogServerWarnEvent(lWarningMessage);

		// Only a clean success is raised to the warning key, so a with-error or stop key set
		// earlier is not lowered to a warning.
		if (cdpJob.stopMessageKey.equals("BS_STOP_SUCCESS"))
		{
			cdpJob.stopMessageKey = "BS_STOP_SUCCESS_WITH_WARNING";
		}
	}

	public void onError(ObjectEvent event)
	{
        Object lPayload = event.getPayload();
		String lErrorMessage = "";
        if(lPayload instanceof EventDetail)
        {
    		EventDetail ev = (EventDetail) lPayload;
    		CdpUploadJob.getBackupSetSession(cdpJob).logError(BackupLogger.debug ? new StringBuffer().append("[").append(CdpUploadJob.getJobDate(cdpJob))
    		        .append("] ").append(ev.getValue()).toString() : ev.getValue(), ev.getName());
    		lErrorMessage = ev.getValue();
        }
        else
        {
        	// getMessage can return null for an exception built without a message, and that value
        	// is then both logged and sent to the server error event.
        	if (lPayload instanceof Exception)
        	{
        		Exception lEx = (Exception) lPayload;
        		lErrorMessage = lEx.getMessage();
        	}
            else
            {
        		lErrorMessage = event.toString();
            }
    		CdpUploadJob.getBackupSetSession(cdpJob).logError(BackupLogger.debug ? new StringBuffer().append("[").append(CdpUploadJob.getJobDate(cdpJob))
    		        .append("] ").append(lErrorMessage).toString() : lErrorMessage);
        }

		// Set unconditionally, replacing whatever key an earlier handler set.
		cdpJob.stopMessageKey = "BS_STOP_SUCCESS_WITH_ERROR";

		CdpUploadJob.getBackupSetEvent(cdpJob).fireLogServerErrorEvent(lErrorMessage);
	}

	/**
	 * Throwables are logged at info level and leave stopMessageKey alone, unlike onError.
	 */
	public void onThrowable(ObjectEvent event)
	{
        Object lPayload = event.getPayload();
		String lThrowableMessage = "";
		
		if (lPayload instanceof Exception)
    	{
    		Exception lEx = (Exception) lPayload;
    		lThrowableMessage = lEx.getMessage();
    	}
        else
        {
        	lThrowableMessage = event.toString();
        }

        CdpUploadJob.getBackupSetSession(cdpJob).logInfo(BackupLogger.debug ? new StringBuffer().append("[").append(CdpUploadJob.getJobDate(cdpJob))
		        .append("] ").append(lThrowableMessage).toString() : lThrowableMessage);
	}
	
	/**
	 * Same handling as onThrowable, for failures reported while a snapshot is taken.
	 */
	public void onSnapshotThrowable(ObjectEvent event)
	{
        Object lPayload = event.getPayload();
		String lThrowableMessage = "";
		
		if (lPayload instanceof Exception)
    	{
    		Exception lEx = (Exception) lPayload;
    		lThrowableMessage = lEx.getMessage();
    	}
        else
        {
        	lThrowableMessage = event.toString();
        }

        CdpUploadJob.getBackupSetSession(cdpJob).logInfo(BackupLogger.debug ? new StringBuffer().append("[").append(CdpUploadJob.getJobDate(cdpJob))
		        .append("] ").append(lThrowableMessage).toString() : lThrowableMessage);
	}

	/**
	 * Builds a log RPC from the profile's login name and password, the backup set id, the current
	 * job date and the event text, then lets it report its reply through the backup-set event
	 * source.
	 */
	public void onServerLogInfo(ObjectEvent event)
	{
		ServerInfo lServerInfo = cdpJob.profile.getServerInfo();

		String u = lServerInfo.getLoginName();
		String r = lServerInfo.getPassword();

		String message = event.toString();
		CdpLogInfoRpc lReply = new CdpLogInfoRpc(u, r, cdpJob.backupSet.getId(), CdpUploadJob.getJobDate(cdpJob), message, cdpJob.profile);
		lReply.handleReply(CdpUploadJob.getBackupSetEvent(cdpJob));
	}

	/**
	 * Same as onServerLogInfo, but sends the text through the warn RPC.
	 */
	public void onServerLogWarn(ObjectEvent event)
	{
		ServerInfo lServerInfo = cdpJob.profile.getServerInfo();

		String u = lServerInfo.getLoginName();
		String r = lServerInfo.getPassword();

		String message = event.toString();
		CdpLogWarn lReply = new CdpLogWarn(u, r, cdpJob.backupSet.getId(), CdpUploadJob.getJobDate(cdpJob), message, cdpJob.profile);
		lReply.handleReply(CdpUploadJob.getBackupSetEvent(cdpJob));
	}

	/**
	 * Waking the helper lock lets a thread blocked in its waitFor, such as the timestamp thread,
	 * recheck the stopped flag at once instead of sleeping out its wait.
	 */
	public void onStopByUser(ObjectEvent event)
	{
		CdpUploadJob.getHelperLock(cdpJob).wakeUp();
		cdpJob.stopMessageKey = "BS_STOP_BY_USER";
		CdpUploadJob.setStopped(cdpJob, true);
	}

	public void onQuotaExceeded(ObjectEvent event)
	{
		// Do not log if the quota is already exceeded.
		if ( !cdpJob.stopMessageKey.equals("BS_STOP_BY_QUOTA_EXCEEDED") )
		{
			CdpUploadJob.getBackupSetEvent(cdpJob).fireLogErrorEvent(event.getPayload().toString());
		}
		// The key is set after the check, so repeated quota events log only the first time, while
		// the dispatcher is flagged for restart on every call.
		cdpJob.stopMessageKey = "BS_STOP_BY_QUOTA_EXCEEDED";
		CdpUploadJob.setRestartDispatcher(cdpJob, true);
	}

	/**
	 * Stops the job without touching stopMessageKey, so the key left by earlier events stays.
	 */
	public void onStop(ObjectEvent event)
	{
		CdpUploadJob.getHelperLock(cdpJob).wakeUp();
		CdpUploadJob.setStopped(cdpJob, true);
	}

	public void onStopByScheduler(ObjectEvent event)
	{
		CdpUploadJob.getHelperLock(cdpJob).wakeUp();
		cdpJob.stopMessageKey = "BS_STOP_BY_SCHEDULER";
		CdpUploadJob.setStopped(cdpJob, true);
	}

	/**
	 * Same as onServerLogInfo, but sends the text through the error RPC.
	 */
	public void onServerLogError(ObjectEvent event)
	{
		ServerInfo lServerInfo = cdpJob.profile.getServerInfo();

		String u = lServerInfo.getLoginName();
		String r = lServerInfo.getPassword();

		String message = event.toString();
		CdpLogErrorRpc lReply = new CdpLogErrorRpc(u, r, cdpJob.backupSet.getId(), CdpUploadJob.getJobDate(cdpJob), message, cdpJob.profile);
		lReply.handleReply(CdpUploadJob.getBackupSetEvent(cdpJob));
	}

	public void onHideInfo(ObjectEvent event)
	{
		String message = event.toString();
		CdpUploadJob.getBackupSetEvent(cdpJob).fireLogHideInfoEvent(message);
	}

	public void onSnapshotStart(ObjectEvent event)
	{
		// The snapshot-start text is wrapped in the general-message template before it is logged.
		String lMessage = CdpUploadJob.getRes(cdpJob).getMessage("BS_GENERAL_MSG_WITH_SYMBOL",
		        CdpUploadJob.getRes(cdpJob).getMessage("SC_SNAPSHOT_START"));
		CdpUploadJob.getBackupSetEvent(cdpJob).fireLogInfoEvent(lMessage);
	}

	public void onSnapshotCreated(ObjectEvent event)
	{
		String lMessage = CdpUploadJob.getRes(cdpJob).getMessage("SC_SNAPSHOT_CREATED");

		CdpUploadJob.getBackupSetEvent(cdpJob).fireLogInfoEvent(lMessage);
	}

	public void onSnapshotDeleted(ObjectEvent event)
	{
		String lMessage = null, id;
		// The event text is a snapshot id; the job's shadowCopy maps it to a volume, and a file
		// separator is appended before the message is formatted.
		id = event.toString();
		String vol = new StringBuffer().append(cdpJob.shadowCopy.getIDToVolume(id)).append(File.separator).toString();
		lMessage = CdpUploadJob.getRes(cdpJob).getMessage("SC_SNAPSHOT_DELETE", vol);

		CdpUploadJob.getBackupSetEvent(cdpJob).fireLogInfoEvent(lMessage);
	}

	public void onVolumeInvalid(ObjectEvent event)
	{
		String vol = event.toString();
		String lMessage = CdpUploadJob.getRes(cdpJob).getMessage("SC_VOL_INVALID", vol);
		CdpUploadJob.getBackupSetEvent(cdpJob).fireLogWarnEvent(lMessage);
	}

	/**
	 * Reports the same SC_VOL_INVALID warning as onVolumeInvalid.
	 */
	public void onSnapshotVolumeInvalid(ObjectEvent event)
	{
		String vol = event.toString();
		String lMessage = CdpUploadJob.getRes(cdpJob).getMessage("SC_VOL_INVALID", vol);
		CdpUploadJob.getBackupSetEvent(cdpJob).fireLogWarnEvent(lMessage);
	}

	public void onSnapshotRetry(ObjectEvent event)
	{
		String count = event.toString();
		String lMessage = CdpUploadJob.getRes(cdpJob).getMessage("SC_RETRY_MSG", count);
		CdpUploadJob.getBackupSetEvent(cdpJob).fireLogInfoEvent(lMessage);
	}

	/**
	 * These three handlers only record a UserCdpManager state as the stop reason; they neither
	 * wake the helper lock nor set the stopped flag.
	 */
	public void onNotFound(ObjectEvent event)
	{
		CdpUploadJob.setStopReason(cdpJob, UserCdpManager.STATE_NOT_FOUND);
	}

	public void onLocked(ObjectEvent event)
	{
		CdpUploadJob.setStopReason(cdpJob, UserCdpManager.STATE_LOCKED);
	}

	public void onSuspended(ObjectEvent event)
	{
		CdpUploadJob.setStopReason(cdpJob, UserCdpManager.STATE_SUSPENDED);
	}

	/**
	 * Forwards the raw event as info only while debug logging is on; otherwise the event is
	 * dropped.
	 */
	public void onDebug(ObjectEvent event)
	{
		if (BackupLogger.debug)
			CdpUploadJob.getBackupSetEvent(cdpJob).fireLogInfoEvent(event);
	}
}
