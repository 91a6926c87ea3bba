package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.BackupSet;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * The backup source of a set shown as a tree in a panel (Lotus databases, Exchange mailboxes),
 * where items are ticked in or out of the set; its listener hands the tree's events to it.
 */
public abstract class JSourceTreePanel extends JPanel
{
	protected JTreeExplorer jTreeExplorer;
	protected ExplorerTreeNode selectedNode = null;

	protected JSourceTreePanel(JTreeExplorer treeExplorer)
	{
		super(new BorderLayout());
		setOpaque(false);
		jTreeExplorer = treeExplorer;
		jTreeExplorer.setPreferredSize(new Dimension(420, 300));
		add(jTreeExplorer, BorderLayout.CENTER);
	}

	public void setBackupSet(BackupSet set)
	{
		jTreeExplorer.setDataSource(set);
	}

	void handleNodeEvent(ExplorerTreeNode node)
	{
		selectedNode = node;
	}

	void handleEvent()
	{
		jTreeExplorer.repaintTree();
	}

	public ExplorerTreeNode getSelectedNode()
	{
		return selectedNode;
	}
}
