package com.ixdaria.obx.core.backup.file;

import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.File;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The block database (index and data blocks) of a backup set at its destinations.
 */
public class RemoteBDB
{
	private final Map<String, Cloud> byIndexKey = new LinkedHashMap<String, Cloud>();

	/** The block databases of the set; the first is the current one. */
	public RemoteBDB(CloudBasic... indexes)
	{
		for (CloudBasic c : indexes)
			byIndexKey.put(c.getIndexKey(), new Cloud(c, !byIndexKey.isEmpty()));
	}

	/** The block database whose index has this key, or null. */
	public Cloud getRemoteBDBByIndexKey(String indexKey)
	{
		return byIndexKey.get(indexKey);
	}

	/** Whether the set keeps its files in more than one index, so a restore finds each file's own. */
	public boolean isBSetOfSubIndexType()
	{
		return byIndexKey.size() > 1;
	}

	/** Whether the set was backed up from several hosts; each keeps an index of its own. */
	public boolean isMultipleHostBackupSet()
	{
		return byIndexKey.size() > 1;
	}

	/** The index of the current block database. */
	public CloudBasic getCloudBasic()
	{
		return byIndexKey.isEmpty() ? null : byIndexKey.values().iterator().next().getCloudBasic();
	}

	/**
	 * The block database of a backup set at one destination; its local index is kept in the set's
	 * working folder.
	 */
	public static class Cloud
	{
		private final CloudBasic cloudBasic;
		private final boolean child;

		public Cloud(CloudBasic cloudBasic)
		{
			this(cloudBasic, false);
		}

		/** child: a further index of the set (a sub-index), not its first one. */
		public Cloud(CloudBasic cloudBasic, boolean child)
		{
			this.cloudBasic = cloudBasic;
			this.child = child;
		}

		public boolean isChild()
		{
			return child;
		}

		/** Opens the local index, so the restore reads it from here on. */
		public void prepareForLocalRestore() throws SQLException
		{
			cloudBasic.getConnection();
		}

		/** Closes the local index (its file stays). */
		public void destroy(boolean deleteFiles) throws SQLException
		{
			cloudBasic.close();
		}

		public CloudBasic getCloudBasic()
		{
			return cloudBasic;
		}

		public String getIndexKey()
		{
			return cloudBasic.getIndexKey();
		}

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
