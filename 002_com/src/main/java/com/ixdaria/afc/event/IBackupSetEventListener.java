package com.ixdaria.afc.event;

import java.util.EventListener;

/**
 * Receives the log lines of a backup set's job.
 */
public interface IBackupSetEventListener extends EventListener
{
	void onEvent(BackupSetEvent event, String msg);
}
