package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.ui.ObcUiResources;

/**
 * Explorer tree of a System State set: the computer at the root and one leaf under it, "System
 * State", the one source such a set backs up.
 */
public class JSystemStateTreeExplorer extends JTreeExplorer
{
	public JSystemStateTreeExplorer()
	{
		super();
	}

	protected ExplorerTreeNode createRootNode()
	{
		SystemStateTreeNode root = new SystemStateTreeNode(this, "", dataSource, SystemFileIcons.COMPUTER_ICON, "", true, false, true, false);
		root.add(new SystemStateLeafNode(this, "System State", dataSource, SystemFileIcons.COMPUTER_ICON, ObcUiResources.resources.getMessage("SYSTEM_STATE"), false, true, true, false));
		return root;
	}
}
