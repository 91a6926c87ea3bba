package com.ixdaria.obx.core.backup.googleworkspace;

import com.ixdaria.afc.cloud.google.workspace.drive.OperationMode;
import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * The Drive service of a Google Workspace backup: it hands out the Drive of each user, in its
 * operation mode.
 */
public class DriveBackupMgr extends GwsBackupMgr
{
	private OperationMode operationMode = OperationMode.BACKUP_ALL;

	public DriveBackupMgr(BackupSet backupSet)
	{
		super(backupSet, "");
	}

	public void setOperationMode(OperationMode operationMode)
	{
		this.operationMode = operationMode;
	}

	public OperationMode getOperationMode()
	{
		return operationMode;
	}

	public SingleDriveBackupMgr getSingleDrive(String userEmail)
	{
		return new SingleDriveBackupMgr(backupSet, userEmail, operationMode);
	}
}
