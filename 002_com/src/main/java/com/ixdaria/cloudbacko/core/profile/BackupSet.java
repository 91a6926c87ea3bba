package com.ixdaria.cloudbacko.core.profile;

import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.ani.util.FileItem;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obx.core.backup.file.BackupManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A backup set of a loaded user profile; it knows the project (setting home) it was loaded from.
 */
public class BackupSet extends com.ixdaria.obx.cxp.cloud.BackupSet
{
	private transient ProjectInfo projectInfo = null;

	private final List<String> deselectedSourceList = new ArrayList<String>();

	/** Whether a path is a network (UNC) path: it starts with two slashes or two backslashes. */
	public static boolean isUNCPath(String path)
	{
		return path != null && (path.startsWith("\\\\") || path.startsWith("//"));
	}

	public ProjectInfo getProjectInfo()
	{
		return projectInfo;
	}

	public void setProjectInfo(ProjectInfo projectInfo)
	{
		this.projectInfo = projectInfo;
	}

	/** The backed-up entries that a restore browses, once it opened the set's index; null before. */
	private transient CloudBasic fileSystem = null;

	/** The folder the set's explorer is at ("" for the top). */
	private transient String currentPath = "";

	public CloudBasic getFileSystem()
	{
		return fileSystem;
	}

	public void setFileSystem(CloudBasic fileSystem)
	{
		this.fileSystem = fileSystem;
	}

	public String getCurrentPath()
	{
		return currentPath;
	}

	public void setCurrentPath(String currentPath)
	{
		this.currentPath = currentPath;
	}

	public String getBackupSetId()
	{
		return getID();
	}

	/** Whether the backup follows links into the folders they point to. */
	private boolean followLink = false;

	public boolean isFollowLink()
	{
		return followLink;
	}

	public void setFollowLink(boolean followLink)
	{
		this.followLink = followLink;
	}

	/** Whether the set is backed up from several hosts (e.g. a Proxmox VE cluster's nodes). */
	private boolean multipleHostBackupSet = false;

	public boolean isMultipleHostBackupSet()
	{
		return multipleHostBackupSet;
	}

	public void setMultipleHostBackupSet(boolean multipleHostBackupSet)
	{
		this.multipleHostBackupSet = multipleHostBackupSet;
	}

	/**
	 * Sets the plain-text key; a key that does not match the key hash in the profile is refused.
	 */
	public void setPlainTextEncryptionKey(String sKey) throws InvalidEncryptionKeyException
	{
		String hash = getEncryptionSettings().getKeyHash();
		if (hash != null && sKey != null && !hash.equals(hashKey(sKey)))
		{
			throw new InvalidEncryptionKeyException("Invalid encryption key for backup set '" + getName() + "' (" + getID() + ")");
		}
		getEncryptionSettings().setPlainTextKey(sKey);
	}

	/**
	 * Whether the set's continuous (CDP) job is running.
	 */
	public boolean isCdpJobRunning(com.ixdaria.cloudbacko.CdpIpcClient client)
	{
		return client.isRunning();
	}

	/**
	 * Stops the set's continuous (CDP) job and waits until it has stopped.
	 */
	public void stopCdpJob(com.ixdaria.cloudbacko.CdpIpcClient client) throws java.io.IOException, InterruptedException
	{
		client.stop();
	}

	/**
	 * The source paths excluded under selected paths (see the selection rules below).
	 */
	public List<String> getDeselectedSourceList()
	{
		return deselectedSourceList;
	}

	/**
	 * Whether a source path is in the backup: the nearest selected or deselected entry at or above
	 * it decides; a path under no entry is not. Paths compare without case on Windows.
	 */
	public boolean isSelected(FileItem item)
	{
		return isSelected(item.getPath(), SystemInfo.IS_WINDOWS);
	}

	private boolean isSelected(String path, boolean ignoreCase)
	{
		String nearest = null;
		boolean selected = false;
		for (String e : getSelectedSourceList())
		{
			if (isUnder(path, e, ignoreCase) && (nearest == null || e.length() > nearest.length()))
			{
				nearest = e;
				selected = true;
			}
		}
		for (String e : deselectedSourceList)
		{
			if (isUnder(path, e, ignoreCase) && (nearest == null || e.length() > nearest.length()))
			{
				nearest = e;
				selected = false;
			}
		}
		return selected;
	}

	/**
	 * Whether some path below this one is in a different state than the path itself.
	 */
	public boolean isPartial(String path)
	{
		boolean ignoreCase = SystemInfo.IS_WINDOWS;
		boolean selected = isSelected(path, ignoreCase);
		List<String> entries = new ArrayList<String>(getSelectedSourceList());
		entries.addAll(deselectedSourceList);
		for (String e : entries)
		{
			if (isUnder(e, path, ignoreCase) && e.length() > path.length() && isSelected(e, ignoreCase) != selected)
				return true;
		}
		return false;
	}

	/**
	 * No filter of this set hides a path from the explorers.
	 */
	public boolean isFiltered(FileItem item)
	{
		return false;
	}

	/**
	 * No path of this set is fixed against changes.
	 */
	public boolean isReadOnly(String path)
	{
		return false;
	}

	/**
	 * A user's click on a path: with toggle, a selected path is deselected and any other
	 * selected; without, the path is selected.
	 */
	public void doUserSelect(FileItem item, BackupManager manager, boolean toggle, boolean ignoreCase)
	{
		if (toggle && isSelected(item.getPath(), ignoreCase))
			deselectAll(item, manager, ignoreCase);
		else
			selectAll(item, manager, ignoreCase);
	}

	/**
	 * Selects the path and everything below it.
	 */
	public void selectAll(FileItem item, BackupManager manager, boolean ignoreCase)
	{
		String path = item.getPath();
		removeEntriesUnder(path, ignoreCase);
		if (!isSelected(path, ignoreCase))
			getSelectedSourceList().add(path);
	}

	/**
	 * Deselects the path and everything below it.
	 */
	public void deselectAll(FileItem item, BackupManager manager, boolean ignoreCase)
	{
		String path = item.getPath();
		removeEntriesUnder(path, ignoreCase);
		if (isSelected(path, ignoreCase))
			deselectedSourceList.add(path);
	}

	private void removeEntriesUnder(String path, boolean ignoreCase)
	{
		getSelectedSourceList().removeIf(e -> isUnder(e, path, ignoreCase));
		deselectedSourceList.removeIf(e -> isUnder(e, path, ignoreCase));
	}

	private static boolean isUnder(String path, String parent, boolean ignoreCase)
	{
		if (path.length() < parent.length() || !path.regionMatches(ignoreCase, 0, parent, 0, parent.length()))
			return false;
		if (path.length() == parent.length())
			return true;
		char c = path.charAt(parent.length());
		return c == '/' || c == '\\' || parent.endsWith("/") || parent.endsWith("\\");
	}

	/**
	 * The folder a restore of this set keeps its temporary files in: "restore" under the set's
	 * working folder, or under the system's temporary folder when the set names none.
	 */
	public File getRestoreTempWorkingDir()
	{
		String dir = getWorkingDir();
		return new File(dir == null || dir.isEmpty() ? System.getProperty("java.io.tmpdir") : dir, "restore");
	}

	@Override
	public BackupSet clone()
	{
		BackupSet b = (BackupSet) super.clone();
		b.projectInfo = projectInfo;
		b.deselectedSourceList.addAll(deselectedSourceList);
		return b;
	}

	@Override
	protected BackupSet newInstance()
	{
		return new BackupSet();
	}

	/** A copy of the set (see clone) that the handler then completes. */
	public BackupSet copy(CopyHandler handler)
	{
		BackupSet b = clone();
		handler.onCopy(b);
		return b;
	}

	/** Completes a copy of a backup set. */
	public interface CopyHandler
	{
		void onCopy(BackupSet copy);
	}

	/**
	 * The hidden filter that keeps the set's own working folder (temporary and spool files) out
	 * of its backup.
	 */
	public static class SystemExcludeFilter extends com.ixdaria.obx.cxp.cloud.AbstractFilter
	{
		private final String excludedPath;

		public SystemExcludeFilter(String excludedPath)
		{
			this.excludedPath = new File(excludedPath).getAbsolutePath();
		}

		public boolean accept(File file)
		{
			String p = file.getAbsolutePath();
			return !(p.equals(excludedPath) || p.startsWith(excludedPath + File.separator));
		}

		public boolean isHidden()
		{
			return true;
		}
	}
}
