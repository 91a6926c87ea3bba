package com.ixdaria.obx.core.backup.googleworkspace;

import com.ixdaria.afc.cloud.google.workspace.drive.DriveClient;
import com.ixdaria.afc.cloud.google.workspace.drive.OperationMode;
import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * The Drive of one user, backed up in the operation mode of the set's Drive manager.
 */
public class SingleDriveBackupMgr extends GwsBackupMgr
{
	protected final OperationMode operationMode;

	public SingleDriveBackupMgr(BackupSet backupSet, String userEmail, OperationMode operationMode)
	{
		super(backupSet, userEmail);
		this.operationMode = operationMode;
	}

	public DriveClient getDriveClient()
	{
		return getContext();
	}

	public OperationMode getOperationMode()
	{
		return operationMode;
	}
}
