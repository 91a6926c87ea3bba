package com.ixdaria.obx.core.profile;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.obx.core.BackupSetModel;

import java.util.HashSet;
import java.util.Set;

/**
 * What a restore of a backup set browses and selects: the set, the source of its backed-up
 * entries, and the paths checked and unchecked. An entry is checked when the nearest checked or
 * unchecked path at or above it is a checked one.
 */
public class RestoreProfile<T extends BackupSetModel>
{
	private final T backupSet;

	private final RestoreSource restoreSource;

	private final Set<String> checked = new HashSet<String>();

	private final Set<String> unchecked = new HashSet<String>();

	private SharePointView sharePointView = null;

	public RestoreProfile(T backupSet, RestoreSource restoreSource)
	{
		this.backupSet = backupSet;
		this.restoreSource = restoreSource;
	}

	public T getBackupSet()
	{
		return backupSet;
	}

	public RestoreSource getRestoreSource()
	{
		return restoreSource;
	}

	/**
	 * The entry at the virtual path (or, when there is none, the path) in a backup job (null:
	 * the latest); null when there is no such entry, or when type "DIR" is asked and it is a file.
	 */
	public RestoreFile findRestoreFile(String path, String virtualPath, String backupJob, String inBackupJob, String type)
	{
		String key = virtualPath != null && !virtualPath.isEmpty() ? virtualPath : path;
		RestoreFile f = key == null ? null : restoreSource.find(backupJob == null || backupJob.isEmpty() ? "Current" : backupJob, key);
		return f == null || ("DIR".equals(type) && !f.isDir()) ? null : f;
	}

	public void setChecked(String path, boolean b)
	{
		(b ? checked : unchecked).add(path);
		(b ? unchecked : checked).remove(path);
	}

	public boolean isChecked(RestoreFile rf)
	{
		for (String p = rf.getFullPath(); p != null && !p.isEmpty(); p = parent(p))
		{
			if (checked.contains(p) || unchecked.contains(p))
			{
				return checked.contains(p);
			}
		}
		return false;
	}

	/** Not checked itself, but with a checked entry below it. */
	public boolean isPartial(RestoreFile rf)
	{
		if (isChecked(rf))
		{
			return false;
		}
		String prefix = rf.getFullPath() + "/";
		for (String p : checked)
		{
			if (p.startsWith(prefix))
			{
				return true;
			}
		}
		return false;
	}

	/** The view of the SharePoint items; made on the first call that asks to create it. */
	public SharePointView getSharePointView(boolean create)
	{
		if (sharePointView == null && create)
		{
			sharePointView = new SharePointView();
		}
		return sharePointView;
	}

	private static String parent(String path)
	{
		int i = path.lastIndexOf('/');
		return i < 0 ? null : path.substring(0, i);
	}
}
