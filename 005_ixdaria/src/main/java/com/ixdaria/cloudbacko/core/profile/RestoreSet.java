package com.ixdaria.cloudbacko.core.profile;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.obx.core.restore.file.BackupSetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What a restore works on: the backup set and what its backup recorded of it.
 */
public class RestoreSet
{
	private final BackupSet backupSet;

	private final BackupSetInfo backupSetInfo;

	public RestoreSet(BackupSet backupSet, BackupSetInfo backupSetInfo)
	{
		this.backupSet = backupSet;
		this.backupSetInfo = backupSetInfo;
	}

	/** Everything is restored, so no single choice is checked. */
	private RestoreProfile profile = null;

	private boolean restoreAll = false;

	/** Restored to another place than where it was backed up from. */
	private boolean alternateRestore = false;

	/** Items inside a backed-up file (e.g. single mails or tables) are restored. */
	private boolean granularRestore = false;

	/** The backed-up files are restored as files, not into their application. */
	private boolean rawFileRestore = false;

	/** What the user picks to restore from the set. */
	public RestoreProfile getProfile()
	{
		return profile;
	}

	public void setProfile(RestoreProfile profile)
	{
		this.profile = profile;
	}

	public boolean isRestoreAll()
	{
		return restoreAll;
	}

	public void setRestoreAll(boolean restoreAll)
	{
		this.restoreAll = restoreAll;
	}

	public boolean isAlternateRestore()
	{
		return alternateRestore;
	}

	public void setAlternateRestore(boolean alternateRestore)
	{
		this.alternateRestore = alternateRestore;
	}

	public boolean isGranularRestore()
	{
		return granularRestore;
	}

	public void setGranularRestore(boolean granularRestore)
	{
		this.granularRestore = granularRestore;
	}

	public boolean isRawFileRestore()
	{
		return rawFileRestore;
	}

	public void setRawFileRestore(boolean rawFileRestore)
	{
		this.rawFileRestore = rawFileRestore;
	}

	/** The entries the user chose. */
	public ArrayList<RestoreFile> getSelectedSrc()
	{
		return profile.getSelectedFiles();
	}

	public boolean isSelected(RestoreFile file)
	{
		return profile.isSelected(file);
	}

	/**
	 * The backed-up entries under a folder entry, the latest version of each (the version kind and
	 * time range are the browser's: "ALL", "", "" for all).
	 */
	public List<RestoreFile> listRestoreFiles(RestoreFile dir, String version, String from, String to)
	{
		return profile.getFileBrowser().listFiles(dir.getFullPath());
	}

	public BackupSet getBackupSet()
	{
		return backupSet;
	}

	public String getType()
	{
		return backupSet.getType();
	}

	public BackupSetInfo getBackupSetInfo()
	{
		return backupSetInfo;
	}
}
