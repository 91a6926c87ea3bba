package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;

/**
 * A node of the restore tree of an Office 365 backup (users, groups, sites, public folders and
 * their items); a click picks it with everything under it.
 */
public class Office365FileTreeNode extends TreeNodeBase
{
	/** The node of an entry listed under the given virtual path. */
	public Office365FileTreeNode(RestoreFile file, RestoreProfile profile, String virtualPath)
	{
		super(file, profile, virtualPath);
	}

	@Override
	protected FileTreeNode createChildNode(RestoreFile file)
	{
		return new Office365FileTreeNode(file, profile, getRestoreFile() == null ? "" : getRestoreFile().getFullPath());
	}

	@Override
	protected ExplorerNode createNodeForObject(Object obj, boolean expand)
	{
		return obj instanceof RestoreFile ? createChildNode((RestoreFile) obj) : null;
	}
}
