package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Upload stage of an Oracle backup set: sends the files that the spool stage
 * (OracleDbBackupLogic) wrote under the set's spool folder to the backup server.
 */
public class OracleBackupCmd extends OracleSecondaryTask
{
	public OracleBackupCmd(AppConfig appConfig, BackupSet backupSet, String jobName, String backupType, BackupSetEvent event, String backupLabel) throws IOException, SQLException
	{
		super(appConfig, backupSet, jobName, backupType, event, backupLabel);
	}
}
