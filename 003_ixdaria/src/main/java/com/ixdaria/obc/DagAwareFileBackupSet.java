package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.bset.file.RemoteBdb;
import com.ixdaria.obc.core.bset.file.DatabaseCopyFileFilter;

/**
 * Filter over DatabaseCopyFileFilter. The DAG rule can only keep more entries; every other file gets
 * the parent's decision.
 */
public class DagAwareFileBackupSet extends DatabaseCopyFileFilter
{
	public DagAwareFileBackupSet(AppConfig aConfig, BackupSet aBset, RemoteBdb aBdbTxt, 
	BackupSetEvent event, String attachedInfo, ExchangeFileClasses efc)
	{
		super(aConfig, aBset, aBdbTxt, event, attachedInfo, efc);
	}
	
	public boolean isSkippedDrive(BackupFile aBf)
	{
		if (MSExchangeBackupManager.isDAGVersion(BackupSetHelper.getExchangeVersion()))
		{
			// On DAG versions, database files whose permission differs from the flag are always kept
			if ("MAILBOX_DATABASE_TYPE".equals(aBf.getExtType()) || 
				"PUBLIC_FOLDER_DATABASE_TYPE".equals(aBf.getExtType()))
			{
				// The comparison ignores case. A null permission on a mailbox or public folder
				// database file throws here.
				if (!aBf.getFilePermission().equalsIgnoreCase(FilterFlags.getPermissionFlag()))
				{
					return true;
				}
			}
		}
		
		return (super.isSkippedDrive(aBf));
	}
}
