/*
 * Writes events to the owning BackupTask's backup set log as "[label] message" text built by
 * owner.formatMessage. Info goes to the info and server info logs. Errors go to the warning log
 * when warningOnly is set, and to the error log otherwise. Each call checks owner.backupSetEvent
 * for null, so nothing is logged while it is unset.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.ObjectEvent;

/**
 * Forwards events to the owner's backup set log, prefixing each message with a label.
 */

class LabeledLogListener extends AbstractEventListener
{
	private final String label;

	private final boolean warningOnly;

	private final BackupTask owner;

	LabeledLogListener(BackupTask backupTask, String label, boolean warningOnly)
	{
		owner = backupTask;
		this.label = label;
		this.warningOnly = warningOnly;
	}

	public void logInfo(ObjectEvent event)
	{

		Object[] args =
			{ label, event };
		String message = owner.formatMessage("[{0}] {1}", args);
		if (owner.backupSetEvent != null)
			owner.backupSetEvent.fireLogInfoEvent(message);
		if (owner.backupSetEvent != null)
			owner.backupSetEvent.fireLogServerInfoEvent(message);
	}

	public void logError(ObjectEvent event)
	{
		Object[] args =
			{ label, event };
		String message = owner.formatMessage("[{0}] {1}", args);
		if (owner.backupSetEvent != null)
		{
			if (warningOnly)
				owner.backupSetEvent.fireLogWarnEvent(message);
			else
				owner.backupSetEvent.fireLogErrorEvent(message);
		}
	}

	public void ignore(ObjectEvent event)
	{
	}
}
