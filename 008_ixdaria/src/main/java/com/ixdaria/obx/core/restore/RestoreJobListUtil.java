package com.ixdaria.obx.core.restore;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.obx.core.restore.file.RestoreJob;

import java.util.ArrayList;
import java.util.List;

/** Lists what a restore job restores: its selected entries and all under the selected folders, read from the job's chunk index. */
public class RestoreJobListUtil
{
	private final RestoreJob job;

	public RestoreJobListUtil(RestoreJob job)
	{
		this.job = job;
	}

	/** The selected entries in their order, each folder followed by its content. */
	public RestoreFileIterator getFileIterator()
	{
		CloudBasic cloud = job.getCloudRemoteBDB().getCloudBasic();
		List<BackupFile> files = new ArrayList<BackupFile>();
		for (RestoreFile f : job.getSelectedSrc())
		{
			files.add(f);
			if (f.isDir())
			{
				collect(cloud, f.getFullPath(), files);
			}
		}
		return new RestoreFileIterator(files.iterator(), null);
	}

	/** The entries directly in dir ("" the top) of the backup job, whatever the selection. */
	public List<RestoreFile> listFiles(String backupJob, String dir, String from, String to, String filter)
	{
		return job.getCloudRemoteBDB().getCloudBasic().listFiles(dir);
	}

	private static void collect(CloudBasic cloud, String dir, List<BackupFile> files)
	{
		for (RestoreFile f : cloud.listFiles(dir))
		{
			files.add(f);
			if (f.isDir())
			{
				collect(cloud, f.getFullPath(), files);
			}
		}
	}
}
