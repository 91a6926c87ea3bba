package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * The select / deselect menu of an explorer tree.
 */
public class JExplorerPopupMenu extends JPopupMenu
{
	protected JTreeExplorer explorer;

	/**
	 * The node the menu was opened on.
	 */
	protected ExplorerTreeNode targetNode = null;

	public JExplorerPopupMenu(JTreeExplorer explorer)
	{
		super();
		this.explorer = explorer;
	}

	public void show(Component invoker, int x, int y, ExplorerTreeNode node)
	{
		targetNode = node;
		show(invoker, x, y);
	}

	public ExplorerTreeNode getTargetNode()
	{
		return targetNode;
	}

	public ExplorerTreeNode getNode()
	{
		return targetNode;
	}

	public JTreeExplorer getExplorer()
	{
		return explorer;
	}
}
