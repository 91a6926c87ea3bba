/*
 * Forwards its constructor arguments to DatabaseCopyFileFilterEx.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.DatabaseCopyFileFilterEx;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;
import com.ixdaria.obc.core.bset.file.LocalBackupBdb;

public class FlaggedFileBackup extends DatabaseCopyFileFilterEx
{   
	public FlaggedFileBackup( AppConfig appConfig, BackupSet backupSetSettings, LocalBackupBdb requestGenerator, BackupSetEvent backupSetEvent, String label, boolean isPost5352, boolean isIsChgQueuSession, LocalBackupTask localBackupTask )
	{
     	// The superclass order differs: isIsChgQueuSession comes before isPost5352, and
     	// localBackupTask before label, so edits to either signature must keep this mapping.
     	super(appConfig, backupSetSettings, requestGenerator, backupSetEvent, isIsChgQueuSession, isPost5352, localBackupTask, label);
	}
}
