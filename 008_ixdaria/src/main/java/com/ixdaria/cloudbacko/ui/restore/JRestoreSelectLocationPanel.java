package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.obx.core.profile.RestoreSettings;

/**
 * The restore wizard's choice of where and how to restore.
 */
public class JRestoreSelectLocationPanel
{
	/**
	 * The restore settings of a backup set: restore permissions, skip existing files, delete extra
	 * files, verify delta checksums.
	 */
	public static RestoreSettings createRestoreSettings(BackupSet backupSet, boolean restorePermission, boolean skipExisting,
		boolean deleteExtraFiles, boolean verifyChecksum)
	{
		return new RestoreSettings(backupSet.getID(), restorePermission, skipExisting, deleteExtraFiles, verifyChecksum);
	}
}
