package com.ixdaria.obx.core.backup.office365.sharepoint;

import com.ixdaria.obx.core.backup.office365.Office365PathUtil;

/**
 * The SharePoint Online part of a Microsoft 365 backup: which paths it holds.
 */
public class Office365SharePointOnlineBackupMgr
{
	/** Site collections, group sites and team sites; false for null. */
	public static boolean isSharePointPath(String path)
	{
		return path != null && (isSitePath(path) || Office365PathUtil.isGroupSitePath(path) || Office365PathUtil.isTeamSitePath(path));
	}

	public static boolean isSitePath(String path)
	{
		return Office365PathUtil.isSitePath(path);
	}
}
