package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.cloudbacko.core.profile.BackupSet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;

/**
 * The tree of a table-tree explorer (its explorer panel's tree): tells its listeners when a node is
 * chosen or the tree is listed again, and lets subclasses load a node as it is expanded.
 */
public class ExplorerTree
{
	protected final TableTreeExplorer explorer;

	private final List<ExplorerTreeListener> listeners = new ArrayList<ExplorerTreeListener>();

	public ExplorerTree(TableTreeExplorer explorer)
	{
		this.explorer = explorer;
		JTree tree = explorer.explorerPanel.getTree();
		tree.addTreeSelectionListener(e ->
		{
			Object node = e.getNewLeadSelectionPath() == null ? null : e.getNewLeadSelectionPath().getLastPathComponent();
			if (node instanceof ExplorerNode)
			{
				for (ExplorerTreeListener l : listeners)
					l.nodeSelected((ExplorerNode) node);
			}
		});
		tree.addTreeWillExpandListener(new TreeWillExpandListener()
		{
			public void treeWillExpand(TreeExpansionEvent e)
			{
				if (e.getPath().getLastPathComponent() instanceof ExplorerNode)
					nodeWillExpand((ExplorerNode) e.getPath().getLastPathComponent());
			}

			public void treeWillCollapse(TreeExpansionEvent e)
			{
			}
		});
	}

	public void addTreeListener(ExplorerTreeListener listener)
	{
		listeners.add(listener);
	}

	protected DefaultTreeModel getModel()
	{
		return (DefaultTreeModel) explorer.explorerPanel.getTree().getModel();
	}

	/** Called before a node is shown expanded. */
	protected void nodeWillExpand(ExplorerNode node)
	{
	}

	/** Lists the set's tree again and tells the listeners. */
	public void load(BackupSet backupSet) throws Exception
	{
		explorer.explorerPanel.load(backupSet);
		for (ExplorerTreeListener l : listeners)
			l.treeReloaded();
	}
}
