package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.microsoft.MSHyperVMgr;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.afc.microsoft.MSVMManager$Node;
import com.ixdaria.afc.microsoft.MSVMManager$VMFileNode;

import java.awt.Container;
import java.util.ArrayList;

import javax.swing.Icon;

/**
 * Explorer tree of a Hyper-V set: the Hyper-V manager at the root, the servers or clusters, their
 * virtual machines and the machines' files under it, as Hyper-V lists them.
 */
public class JMSVMTreeExplorer extends JTreeExplorer implements HyperVIcons
{
	VMSource vmManager = new VMSource();
	Container owner;

	/**
	 * Lists the children of a selection path from Hyper-V, reached on first use.
	 */
	class VMSource
	{
		private MSHyperVMgr manager = null;

		ArrayList listChildren(String path) throws MSVMExpt
		{
			if (manager == null)
				manager = MSHyperVMgr.getInstance(new GeneralEvent(), dataSource == null ? "" : dataSource.getName());
			return manager.list(path);
		}
	}

	public JMSVMTreeExplorer(Container owner)
	{
		super();
		this.owner = owner;
	}

	static Container getOwner(JMSVMTreeExplorer explorer)
	{
		return explorer.owner;
	}

	public static Icon getNodeIcon(String type, String backupType)
	{
		if ("ROOT_TYPE".equals(type))
			return hyperVMgrIcon;
		Icon icon = JMSVMTreeRestorer.getNodeIcon(type, backupType, null);
		return (icon != null ? icon : vhdIcon);
	}

	/**
	 * A file of a virtual machine (not a folder) has no children.
	 */
	static boolean isLeafNode(Object userObject)
	{
		return userObject instanceof MSVMManager$VMFileNode && !"T".equals(((MSVMManager$Node) userObject).getType());
	}

	protected ExplorerTreeNode createRootNode()
	{
		String name = (dataSource == null ? "" : dataSource.getName());
		return new MSVMExplorerNode(this, new ClusterRootNode(this, name), dataSource, hyperVMgrIcon, name, true, true, true, true, dataSource == null ? null : dataSource.getSelectedPaths());
	}
}
