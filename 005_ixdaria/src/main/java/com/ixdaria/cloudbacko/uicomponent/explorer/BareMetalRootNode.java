package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.core.profile.BackupSet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * A node of the Linux bare-metal source tree, the root and every node below it, made from the
 * provider's entries, and under the root a node for each selected or deselected path that is no
 * longer on the machine. Only nodes with a path can be checked; a forced-selectable root can be
 * chosen even before the machine's devices are read.
 */
public class BareMetalRootNode extends ExplorerNode
{
	/** The set's selected and deselected paths; null below the root. */
	private final List<Object> paths;

	/** Whether the tree's nodes can be checked. */
	private final boolean treeCheckable;

	public BareMetalRootNode(BareMetalNodeProvider provider, BackupSet backupSet, Icon icon, String name, boolean selectable, boolean forcedSelectable, boolean checkable, boolean childrenLoadable, List<Object> paths)
	{
		this(provider.getRoot(), backupSet, icon, name, selectable || forcedSelectable, checkable, childrenLoadable, paths == null ? new ArrayList<Object>() : paths);
	}

	private BareMetalRootNode(BareMetalNodeProvider.Entry entry, BackupSet backupSet, Icon icon, String name, boolean selectable, boolean checkable, boolean childrenLoadable, List<Object> paths)
	{
		super(entry, backupSet, icon, name, !entry.children.isEmpty(), selectable, checkable && entry.path != null, childrenLoadable);
		this.paths = paths;
		this.treeCheckable = checkable;
	}

	public void preloadChildren()
	{
		loadChildren();
	}

	@Override
	protected String getFilePath()
	{
		return ((BareMetalNodeProvider.Entry) userObject).path;
	}

	@Override
	protected void populate()
	{
		for (BareMetalNodeProvider.Entry child : ((BareMetalNodeProvider.Entry) userObject).children)
			add(new BareMetalRootNode(child, backupSet, child.icon, child.name, child.path != null, treeCheckable, !child.children.isEmpty(), null));
		if (paths == null)
			return;
		List<String> known = new ArrayList<String>();
		collectPaths((BareMetalNodeProvider.Entry) userObject, known);
		for (Object p : paths)
		{
			if (!known.contains(p.toString()))
			{
				known.add(p.toString());
				add(new BareMetalRootNode(new BareMetalNodeProvider.Entry(null, p.toString(), p.toString(), NixBareMetalExplorer.fileIcon), backupSet, NixBareMetalExplorer.fileIcon, p.toString(), true, treeCheckable, false, null));
			}
		}
	}

	private static void collectPaths(BareMetalNodeProvider.Entry entry, List<String> result)
	{
		result.add(entry.path);
		for (BareMetalNodeProvider.Entry child : entry.children)
			collectPaths(child, result);
	}
}
