package com.ixdaria.obx.core.backup.file;

import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.File;

/**
 * The block database (index and data blocks) of a backup set at its destinations.
 */
public class RemoteBDB
{
	/**
	 * The block database of a backup set at one destination; its local index is kept in the set's
	 * working folder.
	 */
	public static class Cloud
	{
		/**
		 * The local index folder of a backup set at a destination:
		 * <code>&lt;working dir&gt;/&lt;set ID&gt;/&lt;destination ID&gt;/index</code>.
		 */
		public static String getIndexDir(BackupSet bset, AbstractDestination dest)
		{
			return new File(new File(new File(bset.getWorkingDir(), bset.getID()), dest.getID()), "index").getAbsolutePath();
		}
	}
}
