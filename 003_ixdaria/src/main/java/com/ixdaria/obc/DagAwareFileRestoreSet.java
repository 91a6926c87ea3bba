/*
 * Restore-side filter over DatabaseCopyFileFilterEx. When the Exchange version is a DAG version,
 * isSkippedDrive answers true for mailbox and public-folder database files whose permission does
 * not match FilterFlags, ignoring case. Every other file gets the parent's answer.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.DatabaseCopyFileFilterEx;
import com.ixdaria.obc.core.bset.file.LocalBackupTask;
import com.ixdaria.obc.core.bset.file.LocalBackupBdb;

public class DagAwareFileRestoreSet extends DatabaseCopyFileFilterEx
{
	public DagAwareFileRestoreSet(AppConfig aConfig, BackupSet aBset, 
		LocalBackupBdb aBdbTxt, BackupSetEvent event, String attachedInfo, 
		boolean isSQL, boolean isForFileOnly, LocalBackupTask aTask)
	{
		// The parameter order changes here: the parent takes isForFileOnly before isSQL, and
		// attachedInfo goes last.
		super(aConfig, aBset, aBdbTxt, event, isForFileOnly, isSQL, aTask, attachedInfo);
	}
	
	public boolean isSkippedDrive(BackupFile aBf)
	{
		if (MSExchangeBackupManager.isDAGVersion(BackupSetHelper.getExchangeVersion()))
		{
			// On DAG versions, database files whose permission differs from the flag are always kept
			if ("MAILBOX_DATABASE_TYPE".equals(aBf.getExtType()) || 
				"PUBLIC_FOLDER_DATABASE_TYPE".equals(aBf.getExtType()))
			{
				if (!aBf.getFilePermission().equalsIgnoreCase(FilterFlags.getPermissionFlag()))
				{
					return true;
				}
			}
		}

		return (super.isSkippedDrive(aBf));
	}
}
