package com.ixdaria.obcs;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obx.core.backup.file.BackupFileManager;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;

/**
 * The file command of a continuous (CDP) backup run; it logs its start and end as a service job.
 */
public class CdpBackupFileCmd<AM extends BackupFileManager> extends BackupFileCmdBase<AM>
{
	public CdpBackupFileCmd(BackupSet backupSet, String backupDests, String schHour, BackupSetEvent event, String bsetID, BackupConfig batchNum, AbstractDestination dest)
	{
		super(backupSet, backupDests, schHour, event, bsetID, batchNum, dest);
	}
}
