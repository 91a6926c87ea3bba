package com.ixdaria.obx.core.backup.googleworkspace;

import com.ixdaria.afc.cloud.google.workspace.GwsKeyUtil;
import com.ixdaria.afc.cloud.google.workspace.drive.DriveClient;
import com.ixdaria.obx.core.backup.file.BackupMgr;
import com.ixdaria.obx.core.profile.BackupFileLocal;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google Workspace source of a backup: the items of one user (or, for the main manager, of
 * all users of the set). Item keys read {@code <service>/<user e-mail>/<item path>}.
 */
public class GwsBackupMgr extends BackupMgr
{
	protected final String userEmail;

	public GwsBackupMgr(BackupSet backupSet, String userEmail)
	{
		super(backupSet);
		this.userEmail = userEmail;
	}

	public String getUserEmail()
	{
		return userEmail;
	}

	/** The API client the items of the user are read through. */
	public DriveClient getContext()
	{
		return new DriveClient(userEmail);
	}

	/** The user's items of a service, as records keyed by their item key. */
	public List<BackupFileLocal> listItems(String service)
	{
		List<BackupFileLocal> list = new ArrayList<BackupFileLocal>();
		for (String path : getContext().listItems(service))
		{
			BackupFileLocal f = new BackupFileLocal();
			f.setItemID(service + "/" + userEmail + "/" + path);
			list.add(f);
		}
		return list;
	}

	/** The user e-mail of a user or item key ({@code <service>/<e-mail>[/...]}). */
	public static String getUserEmail(String key)
	{
		String[] lvl = GwsKeyUtil.splitPath(key);
		return lvl.length > 1 ? lvl[1] : "";
	}
}
