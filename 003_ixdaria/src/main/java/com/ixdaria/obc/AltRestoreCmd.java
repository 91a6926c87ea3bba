package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;
import java.sql.SQLException;

/**
 * This Class is used to wrap both OracleDbBackupLogic and OracleBackupCmd Class
 * for the restore process.
 */
public class AltRestoreCmd extends AbstractBackupTask
{
	/**
	 * Constructor
	 * Constructor of AbstractBackupTask, which set the parameter and in addition process.
	 * 
	 * @param appConfig
	 * @param profile
	 * @param source
	 * @param destination
	 * @param restoreHomePath
	 * @param bkSetEvent
	 */
	public AltRestoreCmd(AppConfig appConfig, BackupSet profile, String source, String destination, String restoreHomePath, BackupSetEvent bkSetEvent)
	{
		super(appConfig, profile, source, destination, restoreHomePath, bkSetEvent);
	}
	
	/**
	 * Creates the primary task for the restore process.
	 * 
	 * @param appConfig
	 * @param profile
	 * @param dbName
	 * @param destPath
	 * @param bkSetEvent
	 * @return an instance of OracleDbBackupLogic.
	 * @throws IOException
	 * @throws SQLException
	 */
	protected PrimaryTask createPrimaryTask(AppConfig appConfig, BackupSet profile, String dbName, String destPath, BackupSetEvent bkSetEvent) throws IOException, SQLException
	{
		return new OracleDbBackupLogic(appConfig, profile, dbName, destPath, bkSetEvent);
	}
	
	/**
	 * Creates the secondary task for the restore process.
	 * 
	 * @param appConfig
	 * @param profile
	 * @param filename
	 * @param userName
	 * @param bkSetEvent
	 * @return an instance of OracleBackupCmd.
	 * @throws IOException
	 * @throws SQLException
	 */
	protected SecondaryTask createSecondaryTask(AppConfig appConfig, BackupSet profile, String filename, String userName, BackupSetEvent bkSetEvent) throws IOException, SQLException
	{
		return new OracleBackupCmd(appConfig, profile, filename, userName, bkSetEvent, "F");
	}
}
