/*
 * Builds a folder node in the Exchange explorer tree by passing every constructor argument to
 * ExchangeTreeNode and keeping its own reference to the explorer. It overrides populate, so
 * expanding this node never loads children.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.BackupSet;

import java.util.ArrayList;

import javax.swing.Icon;

class ExchangeFolderNode extends ExchangeTreeNode
{
	private final JMSExchangeTreeExplorer treeExplorer;
	
	ExchangeFolderNode(JMSExchangeTreeExplorer treeExplorer, Object userObject, BackupSet backupInfo, Icon icon, String name, boolean loadable,
		boolean isLeaf, boolean lazyAccessible, boolean visible, ArrayList WrittenFramesList )
	{
		super( treeExplorer, userObject, backupInfo, icon, name, loadable, isLeaf, lazyAccessible, visible, WrittenFramesList );
		
		this.treeExplorer = treeExplorer;
	}
	
	public boolean populate()
	{
		// This node never populates children
		return false;
	}
	

}
