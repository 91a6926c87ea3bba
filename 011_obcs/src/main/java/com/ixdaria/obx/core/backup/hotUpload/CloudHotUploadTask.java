/*
 * Specializes the hot upload for a cloud destination. The cloud file manager becomes the base
 * task's file manager, and a project object is kept alongside it.
 */
package com.ixdaria.obx.core.backup.hotUpload;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obcs.BackupReport;
import com.ixdaria.obx.core.backup.file.CloudFileManager;
import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * Hot upload to a cloud destination through its cloud file manager.
 */
public class CloudHotUploadTask extends HotUploadTask
{
	protected final Object projectInfo;

	public CloudHotUploadTask(Object projectInfo, CloudFileManager fileManager, BackupSet backupSet, BackupSetEvent backupSetEvent, boolean uploadAllowed, BackupReport backupStats)
	{
		// The cloud file manager is passed as the base task's generic file manager, so each file
		// this task stores goes through its putFile.
		super(backupSet, backupSetEvent, backupStats, fileManager, uploadAllowed);
		this.projectInfo = projectInfo;
	}
}
