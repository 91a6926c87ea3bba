package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.afc.ui.JIxdariaScrollPane;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.FileFilter2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;

import javax.swing.JPanel;

/**
 * The advanced backup source of a file backup set: the local file systems as a tree, where
 * folders and files are ticked in or out of the set. A drive, a filter of the set (its top
 * folder) or a source double clicked in the list is shown in the tree.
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
	protected JIxdariaComboBox jRootComboBox = new JIxdariaComboBox(JFileTreeExplorer.listRoots());
	protected JIxdariaComboBox jFilterComboBox = new JIxdariaComboBox();
	protected JList jSourceList = new JList();

	public JFileExplorer()
	{
		super(new BorderLayout());
		setOpaque(false);
		jTreeExplorer.setPreferredSize(new Dimension(420, 300));
		jTreeExplorer.addTreeListener(new FileExplorerActionListener(this));
		add(jTreeExplorer, BorderLayout.CENTER);
		javax.swing.JPanel bar = new javax.swing.JPanel(new java.awt.GridLayout(1, 2, 4, 0));
		bar.setOpaque(false);
		bar.add(jRootComboBox);
		bar.add(jFilterComboBox);
		add(bar, BorderLayout.NORTH);
		JIxdariaScrollPane sources = new JIxdariaScrollPane(jSourceList);
		sources.setPreferredSize(new Dimension(420, 80));
		add(sources, BorderLayout.SOUTH);
		jRootComboBox.addItemListener(new FileExplorerItemListener(this));
		jFilterComboBox.addItemListener(new FileExplorerFilterListener(this));
		jSourceList.addMouseListener(new FileExplorerMouseListener(this));
	}

	void handleItemEvent(ItemEvent e)
	{
		jTreeExplorer.selectPath(((File) e.getItem()).getPath());
	}

	void handleFilterEvent(ItemEvent e)
	{
		jTreeExplorer.selectPath(((FileFilter2) e.getItem()).getTopDir());
	}

	static void handleMouseClick(JFileExplorer explorer, MouseEvent e)
	{
		int index = explorer.jSourceList.locationToIndex(e.getPoint());
		if (e.getClickCount() >= 2 && index >= 0)
			explorer.jTreeExplorer.selectPath(String.valueOf(explorer.jSourceList.getModel().getElementAt(index)));
	}

	/**
	 * Shows the file systems with the sources of the set ticked.
	 */
	public void setBackupSet(BackupSet set)
	{
		eventsEnabled = false;
		jTreeExplorer.setDataSource(set);
		jFilterComboBox.setModel(new DefaultComboBoxModel(set == null ? new Vector() : new Vector(set.getFileFilters())));
		jSourceList.setListData(set == null ? new Vector() : new Vector(set.getSelectedPaths()));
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
