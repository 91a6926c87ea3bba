package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.BackupSet;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * The backup source of a Lotus Notes or Domino set: the databases as a tree, where folders and
 * databases are ticked in or out of the set.
 */
public class JLotusExplorer extends JPanel
{
	protected JLotusTreeExplorer jTreeExplorer;
	protected ExplorerTreeNode selectedNode = null;

	public JLotusExplorer(Container owner)
	{
		super(new BorderLayout());
		setOpaque(false);
		jTreeExplorer = new JLotusTreeExplorer(owner);
		jTreeExplorer.setPreferredSize(new Dimension(420, 300));
		jTreeExplorer.addTreeListener(new LotusExplorerListener(this));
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
