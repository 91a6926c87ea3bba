/*
 * Builds an item node in the Exchange explorer tree by passing every constructor argument to
 * ExchangeTreeNode and keeping its own explorer reference. It overrides how the node's icon state
 * is computed.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.BackupSet;

import java.util.ArrayList;

import javax.swing.Icon;

class ExchangeItemNode extends ExchangeTreeNode
{
	private final JMSExchangeTreeExplorer treeExplorer;
	
	ExchangeItemNode(JMSExchangeTreeExplorer treeExplorer, Object userObject, BackupSet backupInfo, Icon icon, String name, boolean loadable,
		boolean isLeaf, boolean lazyAccessible, boolean visible, ArrayList WrittenFramesList)
	{
		super( treeExplorer, userObject, backupInfo, icon, name, loadable, isLeaf, lazyAccessible, visible, WrittenFramesList );
		
		this.treeExplorer = treeExplorer;
	}

	/**
	 * The icon state depends only on whether the inherited handler says the item is selectable;
	 * the second flag is always passed as false.
	 */
	protected int getIconState()
	{
		return toIconState(handler.isSelectable(), false);
	}
	
}
