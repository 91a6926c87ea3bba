package com.ixdaria.obcs;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;

/**
 * File command of a destination that gives each stored file a change token; its hot uploads
 * keep the tokens in the index (see ChangeTokenHotUpload).
 */
public class ChangeTokenBackupFileCmd extends BackupFileCmdBase<PathMappingFileManager>
{
	public ChangeTokenBackupFileCmd(BackupSet backupSet, String backupDests, String schHour, BackupSetEvent event, String bsetID, BackupConfig batchNum, AbstractDestination dest)
	{
		super(backupSet, backupDests, schHour, event, bsetID, batchNum, dest);
	}

	@Override
	protected PathMappingFileManager createFileManager()
	{
		return new PathMappingFileManager(backupSet, destination, backupTime);
	}
}
