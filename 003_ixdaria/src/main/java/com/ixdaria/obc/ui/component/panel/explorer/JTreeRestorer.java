package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.RestoreSet;
import com.ixdaria.obc.ui.ObcUiResources;

import javax.swing.JMenuItem;

/**
 * Base of the restore trees: a tree over the files of a restore set, where a branch's popup menu
 * also marks the whole branch for restore.
 */
public abstract class JTreeRestorer extends JTreeExplorer
{
	protected RestoreSet restoreSet = null;
	JMenuItem jRestoreMenuItem = new JMenuItem(ObcUiResources.resources.getMessage("RESTORE"));

	public JTreeRestorer()
	{
		super();
		branchPopupMenu.add(jRestoreMenuItem);
		jRestoreMenuItem.addActionListener(new RestoreBranchActionListener(this));
	}

	public RestoreSet getRestoreSet()
	{
		return restoreSet;
	}

	/**
	 * Marks the node's file (or folder) for restore, or unmarks it when it is marked.
	 */
	public void restoreNode(ExplorerTreeNode node)
	{
		if (!(node instanceof RestoreTreeNode))
			return;
		try
		{
			((RestoreTreeNode) node).restore();
		}
		catch (ExplorerException2 e)
		{
			com.ixdaria.obc.ui.ActionHandler.showInfoMessage(this, e.getMessage());
		}
		repaintTree();
	}
}
