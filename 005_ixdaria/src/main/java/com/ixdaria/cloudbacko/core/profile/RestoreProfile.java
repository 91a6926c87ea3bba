package com.ixdaria.cloudbacko.core.profile;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudBasic;

import java.util.ArrayList;

/**
 * What the user picks to restore from a backup set: the set's index to browse, and the selected
 * and deselected entries. An entry is selected when it, or its nearest listed ancestor, is in the
 * selection rather than in the deselection.
 */
public class RestoreProfile
{
	private final String backupSetId;
	private final CloudBasic index;
	private ArrayList<RestoreFile> selected = new ArrayList<RestoreFile>();
	private ArrayList<RestoreFile> deselected = new ArrayList<RestoreFile>();

	public RestoreProfile(String backupSetId, CloudBasic index)
	{
		this.backupSetId = backupSetId;
		this.index = index;
	}

	public String getBackupSetId()
	{
		return backupSetId;
	}

	/** The key of the backed-up source the profile browses ("" for none). */
	public String getSourceKey()
	{
		return index == null ? "" : index.getIndexKey();
	}

	/** Where the entries are restored to, when not to where they were backed up from. */
	private String restorePath = "";

	public String getRestorePath()
	{
		return restorePath;
	}

	public void setRestorePath(String restorePath)
	{
		this.restorePath = restorePath;
	}

	/** The backed-up entries, by folder. */
	public CloudBasic getFileBrowser()
	{
		return index;
	}

	public ArrayList<RestoreFile> getSelectedFiles()
	{
		return selected;
	}

	public void setSelectedFiles(ArrayList<RestoreFile> files)
	{
		selected = files;
	}

	public ArrayList<RestoreFile> getDeselectedFiles()
	{
		return deselected;
	}

	public void setDeselectedFiles(ArrayList<RestoreFile> files)
	{
		deselected = files;
	}

	public boolean isSelected(RestoreFile file)
	{
		int sel = closest(selected, file.getFullPath()), desel = closest(deselected, file.getFullPath());
		return sel >= 0 && sel > desel;
	}

	/** Not selected itself, but with a selected entry below it. */
	public boolean isPartiallySelected(RestoreFile file)
	{
		if (isSelected(file))
			return false;
		String prefix = file.getFullPath().endsWith("/") ? file.getFullPath() : file.getFullPath() + "/";
		for (RestoreFile f : selected)
		{
			if (f.getFullPath().startsWith(prefix))
				return true;
		}
		return false;
	}

	/** Whether an entry can be ticked: any entry below the top folder. */
	public boolean isSelectable(String path)
	{
		return path != null && !path.isEmpty() && !"/".equals(path);
	}

	/** Whether the restore restores anything at or below the path. */
	public boolean isRestorable(String path)
	{
		RestoreFile f = new RestoreFile();
		f.setFullPath(path);
		return isSelected(f) || isPartiallySelected(f);
	}

	/** The length of the longest listed path that is the path or an ancestor of it; -1 if none. */
	private static int closest(ArrayList<RestoreFile> list, String path)
	{
		int best = -1;
		for (RestoreFile f : list)
		{
			String p = f.getFullPath();
			if ((path.equals(p) || path.startsWith(p.endsWith("/") ? p : p + "/")) && p.length() > best)
				best = p.length();
		}
		return best;
	}
}
