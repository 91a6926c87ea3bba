package com.ixdaria.cloudbacko;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.util.LibraryManager;
import com.ixdaria.obx.core.backup.file.BackupManager;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.util.HashMap;
import java.util.Map;

/**
 * What the client's pages share: the backup manager opened for each backup set (by the page that
 * asked for the source's login), and the Windows library manager.
 */
public class AppContext
{
	private static final Map<String, BackupManager> backupManagers = new HashMap<String, BackupManager>();

	public static synchronized void setBackupManager(BackupSet backupSet, BackupManager manager)
	{
		backupManagers.put(backupSet.getID(), manager);
	}

	/**
	 * The manager opened for the set, or null when none is.
	 */
	public static synchronized BackupManager getBackupManager(BackupSet backupSet)
	{
		return backupSet == null ? null : backupManagers.get(backupSet.getID());
	}

	/**
	 * Windows libraries exist only on Windows; elsewhere there is no library manager.
	 */
	public static LibraryManager getLibraryManager()
	{
		return SystemInfo.IS_WINDOWS ? LibraryManager.getInstance() : null;
	}
}
