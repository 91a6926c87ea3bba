package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;

import javax.swing.Icon;

/**
 * Makes the nodes of a restore tree for its entries.
 */
public abstract class NodeFactory
{
	protected abstract FileTreeNode createFileNode(RestoreFile file, RestoreProfile profile, Icon nodeIcon, String virtualPath, boolean isRoot, boolean isVisible, boolean isRestorable, boolean isSelectable);
}
