/*
 * A LocalBackupTask that forwards all constructor arguments unchanged and changes one thing:
 * getRollingUnit ignores the charset name and always returns 256.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.ChangeFileInputBackupSet;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;

public class FileBackupWithLimit
	extends LocalBackupTask
{
	public FileBackupWithLimit( ChangeFileInputBackupSet aBs, AppConfig pConf, BackupSet bc, String backupCookie, BackupSetEvent event, String username, boolean useSnapshot )
	{
		super( aBs, pConf, bc, backupCookie, event, username, useSnapshot );
	}

	protected int getRollingUnit( String charsetName )
	{
		return 256;
	}
}
