package com.ixdaria.obcs;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.BackupSetEventAdapter;
import com.ixdaria.afc.event.InterruptSource;
import com.ixdaria.obx.core.action.ActionException;
import com.ixdaria.obx.core.backup.file.BackupFileManager;
import com.ixdaria.obx.core.backup.file.BfsHandler;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.rpt.AbstractReport;

/**
 * The file backup engine that the backup tasks hand a set to: one run of the file command (the
 * CDP command for a "CDP" run) per destination; an interrupt of the event stops it. A run that
 * ends with an error fails the task with the run's message; a stopped run ends it with the run's
 * status and reason (BS_STOP_BY_USER). Other source types than "FILE" are refused.
 */
public class FileBackupHandler implements BfsHandler
{
	public void backup(BackupSet backupSet, AbstractDestination destination, String sourceType, String backupType, BackupSetEvent event) throws Exception
	{
		if (!"FILE".equals(sourceType))
		{
			throw new ActionException("Unsupported backup source type '" + sourceType + "'");
		}
		com.ixdaria.cloudbacko.core.profile.BackupSet set = (com.ixdaria.cloudbacko.core.profile.BackupSet) backupSet;
		BackupConfig config = new BackupConfig(set.getID(), backupType);
		BackupFileCmdBase<BackupFileManager> cmd = "CDP".equals(backupType)
			? new CdpBackupFileCmd<BackupFileManager>(set, destination.getID(), null, event, set.getID(), config, destination)
			: new BackupFileCmdBase<BackupFileManager>(set, destination.getID(), null, event, set.getID(), config, destination);
		event.addListener(new BackupSetEventAdapter()
		{
			public void onInterrupted(InterruptSource e)
			{
				cmd.cancel();
			}
		});
		cmd.run();
		BackupReport report = cmd.getBackupReport();
		if (report.status == AbstractReport.Status.COMPLETED_WITH_ERROR || report.status == AbstractReport.Status.INTERRUPTED_WITH_ERROR)
		{
			throw new ActionException(report.message != null ? report.message : report.getErrorCount() + " file(s) failed");
		}
		if (report.reason != null)
		{
			throw new ActionException(report.status, report.reason);
		}
	}
}
