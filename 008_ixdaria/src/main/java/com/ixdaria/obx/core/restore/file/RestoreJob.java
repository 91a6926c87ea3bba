package com.ixdaria.obx.core.restore.file;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.obx.core.backup.file.RemoteBDB;
import com.ixdaria.obx.core.profile.FileEntry;
import com.ixdaria.obx.core.restore.RestoreJobListUtil;
import com.ixdaria.obx.cxp.cloud.BackupSet;

import java.io.File;
import java.util.ArrayList;

/**
 * What a file restore reads: the backup set, its block databases, the backup job (version) to
 * restore, the selected entries, and the folder for temporary files.
 */
public class RestoreJob
{
	private final BackupSet backupSet;
	private final RemoteBDB remoteBDB;
	private final String backupJob;
	private final File tempWorkingDir;
	private final ArrayList<RestoreFile> selectedSrc = new ArrayList<RestoreFile>();

	public RestoreJob(BackupSet backupSet, RemoteBDB remoteBDB, String backupJob, File tempWorkingDir)
	{
		this.backupSet = backupSet;
		this.remoteBDB = remoteBDB;
		this.backupJob = backupJob;
		this.tempWorkingDir = tempWorkingDir;
	}

	public BackupSet getBackupSet()
	{
		return backupSet;
	}

	public RemoteBDB getCloudRemoteBDB()
	{
		return remoteBDB;
	}

	public String getBackupJob()
	{
		return backupJob;
	}

	public File getTempWorkingDir()
	{
		return tempWorkingDir;
	}

	/** The selected backed-up entries (a folder selects all under it); callers add to it. */
	public ArrayList<RestoreFile> getSelectedSrc()
	{
		return selectedSrc;
	}

	public RestoreJobListUtil getCloudRestoreListUtil()
	{
		return new RestoreJobListUtil(this);
	}

	public boolean isSelected(FileEntry entry)
	{
		for (RestoreFile f : selectedSrc)
		{
			if (isUnder(entry.getFilePath(), f.getFullPath()))
				return true;
		}
		return false;
	}

	/** Whether the path is the selected path or lies under it. */
	static boolean isUnder(String path, String selected)
	{
		return path.equals(selected) || path.startsWith(selected.endsWith("/") ? selected : selected + "/");
	}
}
