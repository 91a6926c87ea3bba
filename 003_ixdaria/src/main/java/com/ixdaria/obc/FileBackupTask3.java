package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.DatabaseCopyFileFilter;
import com.ixdaria.obc.core.bset.file.RemoteBdb;

/**
 * @see DatabaseCopyFileFilter
 */
public class FileBackupTask3 extends DatabaseCopyFileFilter
{

	/**
	 * Construct a File Backup task
	 * 
	 * @param appConfig
	 *            application configuration info
	 * @param backupSetSettings
	 *            a backup set object
	 * @param dataAreaManager
	 *            a DataAreaManager object
	 * @param backupSetEvent
	 *            the backup set event object to handle all status logging
	 */
	public FileBackupTask3(AppConfig appConfig,
						   BackupSet backupSetSettings,
						   RemoteBdb dataAreaManager,
						   BackupSetEvent backupSetEvent,
						   String label,
						   OracleFileBackup fileSystem)
	{
		// Adds no behaviour of its own: all six arguments go unchanged to DatabaseCopyFileFilter,
		// so label and fileSystem, which the comment above leaves out, are handled there.
		super(appConfig, backupSetSettings, dataAreaManager, backupSetEvent, label, fileSystem);
	}

}
