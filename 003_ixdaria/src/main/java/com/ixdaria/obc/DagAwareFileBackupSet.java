package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.obc.core.Config;
import com.ixdaria.obc.core.bset.file.BackupDbTxt;
import com.ixdaria.obc.core.bset.file.DatabaseCopyFileFilter;

/**
 * Filter over DatabaseCopyFileFilter. The DAG rule can only add acceptances; every other file gets
 * the parent's decision.
 */
public class DagAwareFileBackupSet extends DatabaseCopyFileFilter
{
	public DagAwareFileBackupSet(Config aConfig, BackupSet aBset, BackupDbTxt aBdbTxt, 
	BackupSetEvent event, String attachedInfo, ExchangeFileClasses efc)
	{
		super(aConfig, aBset, aBdbTxt, event, attachedInfo, efc);
	}
	
	public boolean accept(BackupFile aBf)
	{
		if (MSExchangeBackupManager.isDAGVersion(BackupSetHelper.getExchangeVersion()))
		{
			// On DAG versions, database files whose permission differs from the flag are always accepted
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
		
		return (super.accept(aBf));
	}
}
