package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;

/**
 * A leaf node of a restore tree, shown under the given name.
 */
public abstract class EntryNodeBase extends FileTreeNode
{
	protected EntryNodeBase(RestoreFile restoreFile, RestoreProfile profile, String name)
	{
		super(restoreFile, profile, null, name, false, true, true, true);
		this.expandable = false;
	}

	/** An entry has no entries under it. */
	@Override
	protected FileTreeNode createChildNode(RestoreFile file)
	{
		throw new UnsupportedOperationException("An entry node has no children");
	}
}
