/*
 * Turns events into log lines for one backup set. logInfo formats the event text under the
 * resource key given at construction and sends it to the local, general and server info logs. When
 * the event text is not empty, it also fires a backup event carrying the set name, that text and
 * status -1. logError formats the event under the same key, prefixes it with [error] and sends it
 * to the local and general error logs.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.event.ObjectEvent;
import com.ixdaria.obc.core.ObcRes;

/**
 * Forwards events to a backup set's logs as resource-formatted messages.
 */

class BackupSetLogListener extends AbstractEventListener
{
	/**
	 * One event object is reused and overwritten on every non-empty logInfo call, not created per
	 * call.
	 */
	FileStatusEvent backupEvent = new FileStatusEvent();

	BackupSetEvent backupSetEvent;

	ObcRes res;

	String messageKey;

	String backupSetName = "";

	BackupSetLogListener(BackupSetEvent bkupEvent, ObcRes res, String key, String bsName)
	{
		this.backupSetEvent = bkupEvent;
		this.res = res;
		this.messageKey = key;
		this.backupSetName = bsName;
	}

	public void logInfo(ObjectEvent event)
	{
		String tmp = event.toString();
		String logText = res.getMessage(messageKey, tmp);
		backupSetEvent.fireLogLocalInfoEvent(logText);
		backupSetEvent.fireLogInfoEvent(logText);
		backupSetEvent.fireLogServerInfoEvent(logText);
		if (!"".equals(event.toString()))
		{
			backupEvent.backupSetName = backupSetName;
			backupEvent.message = event.toString();
			backupEvent.status = -1;
			this.backupSetEvent.fireLogBackupEvent(backupEvent);
		}
	}

	public void logError(ObjectEvent event)
	{
		String blank = "[error]";
		String logText;
		logText = res.getMessage(messageKey, event);
		logText = new StringBuffer().append(blank).append(logText).toString();
		backupSetEvent.fireLogLocalErrorEvent(logText);
		backupSetEvent.fireLogErrorEvent(logText);
	}

	public void ignore(ObjectEvent event)
	{
	}
}
