package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;

public class LocalRestoreCmd extends AbstractBackupTask
{
	/**
	 * Constructor - Constructor of AbstractBackupTask, which set the parameter and in addition process.
	 * @param appConfig
	 * @param profile
	 * @param dumpFilePath
	 * @param action
	 * @param dbName
	 * @param bkSetEvent
	 */
	public LocalRestoreCmd(AppConfig appConfig, BackupSet profile, String dumpFilePath, String action, String dbName, BackupSetEvent bkSetEvent)
	{
		super(appConfig, profile, dumpFilePath, action, dbName, bkSetEvent);
	}

	protected PrimaryTask createPrimaryTask(AppConfig appConfig, BackupSet profile, String dumpFilePath, String action, BackupSetEvent bkSetEvent)
	{
		return new MySqlBackupLogic(appConfig, profile, dumpFilePath, action, bkSetEvent);
	}
	
	protected SecondaryTask createSecondaryTask(AppConfig appConfig, BackupSet profile, String filename, String userName, BackupSetEvent bkSetEvent) throws IOException
	{
		return new MySQLBackupCmd(appConfig, profile, filename, userName, bkSetEvent, "F");
	}

}
