package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;

/**
 * The local-copy change task of an Exchange set: the changes found against the local copy go in
 * with the same rolling unit as the Exchange request classes (ExchangeFileClasses).
 */
public class FileBackupWithChangeCheck
	extends LocalBackupTask
{
	public FileBackupWithChangeCheck( ChangeFileInputBackupSet changeFileInput, AppConfig appConfig, BackupSet backupSet, String jobName, BackupSetEvent event, String backupType, boolean localCopy )
	{
		super( changeFileInput, appConfig, backupSet, jobName, event, backupType, localCopy );
	}

	protected int getRollingUnit( String charsetName )
	{
		return 256;
	}
}
