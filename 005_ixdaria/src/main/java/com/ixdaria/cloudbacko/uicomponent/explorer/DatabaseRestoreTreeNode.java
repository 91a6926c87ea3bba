package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.microsoft.MSSQLBackupManager;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.obcs.RestoreFileKey;
import com.ixdaria.obx.core.profile.OwnerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

public class DatabaseRestoreTreeNode extends FileTreeNode
{

	/**
	 * Holder to store the reference to the wizard panel. Used when creating child nodes and for
	 * determining whether the user can select the node.
	 */
	protected RestoreSet wizardPanel;

	public static final Comparator<RestoreFile> nameComparator = new NodeNameComparator();

	/**
	 * Constructor for the node.
	 * @param pFile the file that this node represents
	 * @param panel the wizard panel that contains this node
	 */
	public DatabaseRestoreTreeNode(RestoreFile pFile, RestoreProfile profile, String pBackupPath, RestoreSet panel)
	{
		super(pFile, profile, pBackupPath);
		wizardPanel = panel;
	}

	/**
	 * Constructor for the node.
	 * @param pFile the file that this node represents
	 * @param profile the profile that contains information about the backupset
	 * @param panel the wizard panel that contains this node
	 */
	public DatabaseRestoreTreeNode(RestoreFile pFile, RestoreProfile profile, Icon icon, String name, boolean selectable, boolean forcedSelectable, boolean isDir, boolean leaf,
			RestoreSet panel)
	{
		super(pFile, profile, icon, name, selectable, forcedSelectable, isDir, leaf);
		wizardPanel = panel;
	}

	public static String getKey(RestoreFile file)
	{
		return RestoreFileKey.getUniqueKey(file);
	}

	@Override
	protected FileTreeNode createChildNode(RestoreFile aChildFile)
	{
		// A child's backup path is its parent's full path. It is empty when this node holds no
		// RestoreFile.
		String aBackupPath = "";
		if (userObject instanceof RestoreFile)
		{
			aBackupPath = ((RestoreFile)userObject).getFullPath();
		}
		return new DatabaseRestoreTreeNode(aChildFile, profile, aBackupPath, wizardPanel);
	}

	/**
	 * Loads the children of this node and adds them to it.
	 */
	@Override
	protected void populate()
	{
		// Check if there are any children nodes to load
		if (!(userObject instanceof RestoreFile))
		{
			return;
		}

		List<RestoreFile> aChildrenFile = listChildren((RestoreFile)userObject);
		if (aChildrenFile == null || aChildrenFile.size() <= 0)
		{
			return;
		}

		// Sort the children files
		if (aChildrenFile.size() > 1)
		{
			MSSQLBackupManager.sortDir(aChildrenFile);
		}

		// Create child nodes based on the list of data objects
		RestoreFile aFile = null;
		for (Iterator<RestoreFile> it = aChildrenFile.iterator(); it.hasNext();)
		{
			aFile = it.next();
			// The parent link is set before the child node is created, so the node sees its parent
			// from the start.
			aFile.setParentRestoreFile((RestoreFile)userObject);
			// Add the child node
			add(createChildNode(aFile));
		}
	}

	/**
	 * Indicates whether the given object is a restore file that may be selected in the given panel.
	 * @return true if the object is selectable, false otherwise
	 */
	public boolean isSelectableObject(Object object, RestoreSet panel)
	{
		if (!(object instanceof RestoreFile))
		{
			return false;
		}

		return DatabaseRestoreTree.isFileSelectable((RestoreFile)object, panel);
	}

	/**
	 * Indicates whether this node is selectable. The file of this node must also be selectable in
	 * the wizard panel.
	 * @return true if the node is selectable, false otherwise
	 */
	@Override
	public boolean isSelectable()
	{
		// A node must pass both the base check and the panel's database-only rule.
		return super.isSelectable() && isSelectableObject(userObject, wizardPanel);
	}

	@Override
	protected int countVersions(RestoreProfile profile, List<RestoreFile> files, String threadId, String backupPath, int dateFrom, int dateTo, OwnerInfo ownerInfo, String user)
	{
		if (!(userObject instanceof RestoreFile))
		{
			return 0;
		}
		RestoreFile fileRestoreInfo = (RestoreFile)userObject;
		int nVersions = super.countVersions(profile, files, threadId, backupPath, dateFrom, dateTo, ownerInfo, user);

		// Dedup file by unique key from the version list
		if ("".equals(profile.getSourceKey()))
		{
			return nVersions;
		}
		if (fileRestoreInfo.getVersion() < 10050)
		{
			return nVersions;
		}

		return dedupeFiles(files, nVersions);
	}

	/**
	 * The list is changed in place to hold one entry per unique key, and that entry is the newest
	 * backup job. For example, A(job 9), A(job 5), B(job 3) becomes A(job 9), B(job 3) and returns
	 * 2. A null or empty list returns nVersions unchanged.
	 */
	protected static int dedupeFiles(List<RestoreFile> files, int nVersions)
	{
		if (files == null || files.isEmpty())
		{
			return nVersions;
		}

		List<RestoreFile> sortedFiles = new ArrayList<RestoreFile>(files);
		// Sort the list by key name, newest backup job first
		Collections.sort(sortedFiles, nameComparator);

		// Remove all entries from the original list
		files.clear();

		// Keep only the first file of each key
		for (RestoreFile file : sortedFiles)
		{
			if (containsKey(files, file))
			{
				continue;
			}
			files.add(file);
		}

		// Return the number of distinct files
		return files.size();
	}

	protected static boolean containsKey(List<RestoreFile> list, RestoreFile fileRestoreInfo)
	{
		if (list == null || list.isEmpty() || fileRestoreInfo == null)
		{
			return false;
		}

		// Check if the item exists in the list
		for (RestoreFile item : list)
		{
			// This is a linear scan, so deduplication costs grows with the square of the list
			// size. Keys are compared in full, even though sorting uses only their name part.
			if (StringUtil.isEqual(getKey(item), getKey(fileRestoreInfo)))
			{
				return true;
			}
		}

		return false;
	}

}
