package com.ixdaria.cloudbacko.core.profile;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.obx.core.restore.file.BackupSetInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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

	/** The virtual machines are run straight from the backup (Run Direct), not copied back first. */
	private boolean runDirectRestore = false;

	/** The wizard's choices of the restore, once made. */
	private com.ixdaria.cloudbacko.ui.restore.RestoreOption restoreOption = null;

	/** The options of an image restore: the name the images are restored under. */
	private final com.ixdaria.obcs.RestoreOptions options = new com.ixdaria.obcs.RestoreOptions();

	/** Each image is restored under its own file name rather than the options' name. */
	private boolean useFileName = true;

	public com.ixdaria.obcs.RestoreOptions getOptions()
	{
		return options;
	}

	public boolean isUseFileName()
	{
		return useFileName;
	}

	public void setUseFileName(boolean useFileName)
	{
		this.useFileName = useFileName;
	}

	public boolean isRunDirectRestore()
	{
		return runDirectRestore;
	}

	public void setRunDirectRestore(boolean runDirectRestore)
	{
		this.runDirectRestore = runDirectRestore;
	}

	public com.ixdaria.cloudbacko.ui.restore.RestoreOption getRestoreOption()
	{
		return restoreOption;
	}

	public void setRestoreOption(com.ixdaria.cloudbacko.ui.restore.RestoreOption restoreOption)
	{
		this.restoreOption = restoreOption;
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

	private final RestoreFileBrowser fileBrowser = new RestoreFileBrowser(this);

	/** The folders a search is limited to; empty searches everywhere. */
	private final Set<String> searchScope = new LinkedHashSet<String>();

	/** The top entries (users, shared drives) that still exist; null when not known. */
	private Set<String> existingPaths = null;

	/** Lists and searches the backed-up entries of the profile. */
	public RestoreFileBrowser getFileBrowser()
	{
		return fileBrowser;
	}

	public Set<String> getSearchScope()
	{
		return searchScope;
	}

	public Set<String> getExistingPaths()
	{
		return existingPaths;
	}

	public void setExistingPaths(Set<String> existingPaths)
	{
		this.existingPaths = existingPaths;
	}

	public PathFormatter getPathFormatter()
	{
		return new PathFormatter();
	}

	/** Describes an entry by the path it is shown under. */
	public static class PathFormatter
	{
		public String getDescription(RestoreFile f)
		{
			String dir = f.getVirtualPath();
			return dir == null || dir.isEmpty() ? f.getFullPath() : dir + "/" + f.getName();
		}
	}
}
