package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;

import java.io.IOException;

/**
 * Upload stage of a MySQL backup set: sends the dump files that the spool stage
 * (MySqlBackupLogic) wrote under the set's spool folder to the backup server.
 */
public class MySQLBackupCmd extends MySqlSecondaryTask
{
	public MySQLBackupCmd(AppConfig appConfig, BackupSet backupSet, String jobName, String backupType, BackupSetEvent event, String backupLabel) throws IOException
	{
		super(appConfig, backupSet, jobName, backupType, event, backupLabel);
	}
}
