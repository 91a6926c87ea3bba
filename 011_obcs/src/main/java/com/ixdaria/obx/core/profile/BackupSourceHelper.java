package com.ixdaria.obx.core.profile;

import com.ixdaria.ani.util.FilePath;
import com.ixdaria.obx.cxp.cloud.BackupSet;

/**
 * Changes the sources of a backup set.
 */
public class BackupSourceHelper
{
	/** Adds a path to the set's selected sources unless it is there already. */
	public static void addSource(BackupSet backupSet, FilePath path)
	{
		if (!backupSet.getSelectedSourceList().contains(path.getPath()))
		{
			backupSet.getSelectedSourceList().add(path.getPath());
		}
	}
}
