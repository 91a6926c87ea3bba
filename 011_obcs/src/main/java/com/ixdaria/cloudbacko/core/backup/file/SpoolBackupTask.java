/*
 * Builds the task record of a spooled backup job by passing its arguments on to BackupFileTask,
 * with two values filled in here instead of taken from the caller.
 */
package com.ixdaria.cloudbacko.core.backup.file;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obcs.BackupReport;
import com.ixdaria.obx.core.action.backup.file.BackupFileCmd;
import com.ixdaria.obx.core.backup.file.BackupFileTask;
import com.ixdaria.obx.cxp.cloud.AbstractFilter;

import java.io.File;
import java.util.List;

/**
 * The record of a spooled backup job; its files are named by their source paths.
 */
public class SpoolBackupTask extends BackupFileTask
{
	public SpoolBackupTask(BackupSetEvent event, BackupSet backupSet, String destinationIds, String scheduleHour, String backupJobId, int taskOptions, SpoolFileManager fileManager, BackupSetEvent progressListener, BackupReport backupStats, List<AbstractFilter> fileFilterList, File fileIndex, BackupFileCmd<?, ?> cmd)
	{
		// The project info comes from the backup set itself, and null fills the argument between
		// the filter list and the file index, so callers of this constructor cannot supply that
		// argument.
		super(backupSet.getProjectInfo(), event, backupSet, destinationIds, scheduleHour, backupJobId, taskOptions, fileManager, progressListener, backupStats, fileFilterList, null, fileIndex, cmd);
	}
}
