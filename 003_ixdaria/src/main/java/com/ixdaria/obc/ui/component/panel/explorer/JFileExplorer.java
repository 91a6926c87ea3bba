package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.BackupSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * The advanced backup source of a file backup set: the local file systems as a tree, where
 * folders and files are ticked in or out of the set.
 */
public class JFileExplorer extends JPanel
{
	/**
	 * Off while the explorer fills itself, so that filling it is not taken as the user's choice.
	 */
	boolean eventsEnabled = false;
	Color explorerBorderColor = ColorUtil.parseColor("CECECE");

	protected JFileTreeExplorer jTreeExplorer = new JFileTreeExplorer();
	protected ExplorerTreeNode selectedNode = null;

	public JFileExplorer()
	{
		super(new BorderLayout());
		setOpaque(false);
		jTreeExplorer.setPreferredSize(new Dimension(420, 300));
		jTreeExplorer.addTreeListener(new FileExplorerActionListener(this));
		add(jTreeExplorer, BorderLayout.CENTER);
	}

	/**
	 * Shows the file systems with the sources of the set ticked.
	 */
	public void setBackupSet(BackupSet set)
	{
		eventsEnabled = false;
		jTreeExplorer.setDataSource(set);
		eventsEnabled = true;
	}

	public void refresh()
	{
		jTreeExplorer.repaintTree();
	}

	/**
	 * The node picked in the tree.
	 */
	void handleNodeEvent(ExplorerTreeNode node)
	{
		selectedNode = node;
	}

	public ExplorerTreeNode getSelectedNode()
	{
		return selectedNode;
	}
}
