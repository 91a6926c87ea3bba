package com.ixdaria.obx.core.backup.googleworkspace;

import com.ixdaria.afc.cloud.google.workspace.GwsKeyUtil;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.util.HashMap;
import java.util.Map;

/**
 * The manager of a whole Google Workspace backup: one manager per service, and the manager of
 * each user that a sub-command backs up.
 */
public class GwsMainBackupMgr extends GwsBackupMgr
{
	private final Map<String, GwsBackupMgr> serviceBackupMgrs = new HashMap<String, GwsBackupMgr>();

	public GwsMainBackupMgr(BackupSet backupSet)
	{
		super(backupSet, "");
		serviceBackupMgrs.put(GwsKeyUtil.DRIVE, new DriveBackupMgr(backupSet));
	}

	public synchronized GwsBackupMgr getServiceBackupMgr(String service)
	{
		return serviceBackupMgrs.get(service);
	}

	/** The manager of the user of a user key: the user's Drive for a Drive key. */
	public GwsBackupMgr getUserBackupMgr(String userKey)
	{
		String email = getUserEmail(userKey);
		if (GwsKeyUtil.isDriveKey(userKey))
		{
			return ((DriveBackupMgr) getServiceBackupMgr(GwsKeyUtil.DRIVE)).getSingleDrive(email);
		}
		return new GwsBackupMgr(backupSet, email);
	}
}
