package com.ixdaria.obx.core.restore.file;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.FileEntry;
import com.ixdaria.afc.bfs.cloud.CloudStorage;
import com.ixdaria.obx.core.backup.file.RemoteBDB;

/** Finds the block database (and its index) that holds a backed-up file of a restore job. */
public class RestoreFileHelper
{
	/** The block database of the file's index key; the job's current one when the file names none or an unknown one. */
	public static RemoteBDB.Cloud getRemoteBDB(RestoreJob job, FileEntry file)
	{
		RemoteBDB bdb = job.getCloudRemoteBDB();
		String key = file instanceof BackupFile ? ((BackupFile) file).getIndexKey() : null;
		RemoteBDB.Cloud cloud = key != null ? bdb.getRemoteBDBByIndexKey(key) : null;
		return cloud != null ? cloud : new RemoteBDB.Cloud(bdb.getCloudBasic());
	}

	public static CloudStorage getCloudStorage(RestoreJob job, FileEntry file)
	{
		return (CloudStorage) getRemoteBDB(job, file).getCloudBasic();
	}
}
