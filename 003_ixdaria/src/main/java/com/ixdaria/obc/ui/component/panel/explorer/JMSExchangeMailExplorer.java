package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.BackupSet;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * The backup source of an Exchange mail (MAPI) set: the mailboxes and their folders as a tree,
 * where they are ticked in or out of the set.
 */
public class JMSExchangeMailExplorer extends JPanel
{
	protected JMSExchangeMailTreeExplorer jTreeExplorer;
	protected ExplorerTreeNode selectedNode = null;

	public JMSExchangeMailExplorer(Container owner)
	{
		super(new BorderLayout());
		setOpaque(false);
		jTreeExplorer = new JMSExchangeMailTreeExplorer(owner);
		jTreeExplorer.setPreferredSize(new Dimension(420, 300));
		jTreeExplorer.addTreeListener(new MailExplorerListener(this));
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
}
