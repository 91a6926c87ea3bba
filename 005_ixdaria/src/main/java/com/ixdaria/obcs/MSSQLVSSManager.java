package com.ixdaria.obcs;

import com.ixdaria.obx.core.backup.file.BackupManager;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.util.ArrayList;

/**
 * The backup manager of a SQL Server set backed up through the volume shadow copy service: its
 * items are the set's selected databases.
 */
public class MSSQLVSSManager extends BackupManager
{
	public MSSQLVSSManager(BackupSet backupSet)
	{
		super(backupSet);
	}

	@Override
	public ArrayList<String> getBackupSetItem() throws Exception
	{
		return new ArrayList<String>(getBackupSet().getSelectedSourceList());
	}
}
