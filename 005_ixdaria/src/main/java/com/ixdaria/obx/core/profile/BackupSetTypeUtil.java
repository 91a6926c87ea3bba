package com.ixdaria.obx.core.profile;

import com.ixdaria.obx.core.backup.office365.Office365PathUtil;

/**
 * What a Microsoft 365 backup set backs up, from its source paths
 * (<code>Office 365[/Users[/&lt;user&gt;[/&lt;service&gt;...]]]</code>).
 */
public class BackupSetTypeUtil
{
	private static final String USERS = Office365PathUtil.ROOT + "/Users";

	/** Mail folders of users (Outlook or archive). */
	public static boolean isExchangeMailType(BaseBackupSet set)
	{
		for (String p : set.getSelectedSourceList())
		{
			if (Office365PathUtil.isExchangeMailPath(p))
				return true;
		}
		return false;
	}

	/** Whole users' mailboxes: a user with all its services. */
	public static boolean isExchangeMailboxType(BaseBackupSet set)
	{
		for (String p : set.getSelectedSourceList())
		{
			String n = Office365PathUtil.normalize(p);
			if (n.startsWith(USERS + "/") && n.indexOf('/', USERS.length() + 1) < 0)
				return true;
		}
		return false;
	}

	/** All users of the tenant. */
	public static boolean isExchangeUserType(BaseBackupSet set)
	{
		for (String p : set.getSelectedSourceList())
		{
			String n = Office365PathUtil.normalize(p);
			if (n.equals(USERS) || n.equals(Office365PathUtil.ROOT))
				return true;
		}
		return false;
	}

	/** Users' OneDrive, alone or with a whole user. */
	public static boolean isDriveType(BaseBackupSet set)
	{
		for (String p : set.getSelectedSourceList())
		{
			if (Office365PathUtil.isOneDrivePath(p))
				return true;
		}
		return isExchangeMailboxType(set) || isExchangeUserType(set);
	}
}
