/*
 * Forwards the backup set's general log events to the task's backup set event. Info and debug
 * texts go both to the backup log and to the info log, while warnings and errors go only to their
 * own log. System-info events are passed on by payload type without any encoding. LocalBackupTask
 * registers this adapter on the backup set's event sender and removes it in shutdown.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventCounters;
import com.ixdaria.afc.event.EventDetail;
import com.ixdaria.afc.event.EventListenerAdapter2;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.afc.event.TransferEvent;
import com.ixdaria.obc.core.BackupLogger;

class LocalBackupLogAdapter extends EventListenerAdapter2
{
    private final LocalBackupTask task;

    LocalBackupLogAdapter(LocalBackupTask task)
    {
        this.task = task;
    }

	/**
	 * Info goes to the backup log with type -1 and also to the info log. Every text passes through
	 * encodeMessage first.
	 */
	public void onInfo( ObjectEvent a_objEvent)
	{
		String safeMsg = task.encodeMessage(a_objEvent.toString());
		FileStatusEvent statusEvent = new FileStatusEvent();
		statusEvent.message = safeMsg;
		statusEvent.detail = "";
		statusEvent.type = -1;
		task.backupSetEvent.fireLogBackupEvent( statusEvent);
	
		task.backupSetEvent.fireLogInfoEvent( safeMsg);
	}

	public void onDebug( ObjectEvent a_objEvent)
	{
		// Debug messages take the same two routes, but only while BackupLogger.debug is set.
		if( BackupLogger.debug)
		{
			String safeMsg = task.encodeMessage(a_objEvent.toString());
			FileStatusEvent statusEvent = new FileStatusEvent();
			statusEvent.message = safeMsg;
			statusEvent.detail = "";
			statusEvent.type = -1;
			task.backupSetEvent.fireLogBackupEvent( statusEvent);

			task.backupSetEvent.fireLogInfoEvent( safeMsg);
		}
	}

	/**
	 * Warnings and errors take a single route each, without the backup-log entry that info
	 * messages get.
	 */
	public void onWarn( ObjectEvent a_objEvent)
	{
		String safeMsg = task.encodeMessage(a_objEvent.toString());
		task.backupSetEvent.fireLogWarnEvent( safeMsg);
	}

	public void onError( ObjectEvent a_objEvent)
	{
		String safeMsg = task.encodeMessage(a_objEvent.toString());
		task.backupSetEvent.fireLogErrorEvent( safeMsg);		
	}

	public void onSystemInfo( ObjectEvent a_objEvent)
	{
		// The payload is dispatched by type: transfer events become local-copy info, counters
		// become local process events, and details go to the info log. Any other payload is
		// dropped.
		Object payload = a_objEvent.getPayload();
		
		if( payload instanceof TransferEvent)
		{
			task.backupSetEvent.fireLogLocalCopyInfoEvent( payload);
		}
		else if( payload instanceof EventCounters)
		{
			task.backupSetEvent.fireSetLocalProcessEvent( payload);
		}
		else if( payload instanceof EventDetail)
		{
		    EventDetail detail = (EventDetail) payload;
			task.backupSetEvent.fireLogInfoEvent( detail);
		}
	}
}
