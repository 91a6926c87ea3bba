package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.ui.SystemFileIcons;
import com.ixdaria.obc.HypervisorType;
import com.ixdaria.obc.VMHost;
import com.ixdaria.obc.ui.ActionHandler;

import java.awt.Container;

import javax.swing.Icon;

/**
 * Explorer tree of a VMware set: the set's host (vCenter, ESXi or a workstation product) at the
 * root, its inventory or virtual machines under it, then each machine's disks.
 */
public class JVMwareTreeExplorer extends JTreeExplorer
{
	public static Icon vmIcon = HyperVIcons.vmOfflineIcon;
	public static Icon vmPoweredOnIcon = HyperVIcons.vmIcon;
	public static Icon vmdkFileIcon = HyperVIcons.vhdIcon;

	protected VMHost vmHost = null;
	Container owner;

	public JVMwareTreeExplorer(Container owner)
	{
		super();
		this.owner = owner;
	}

	/**
	 * The icon of an inventory entry: a host or data center at the top, a folder inside one.
	 */
	public static Icon getNodeIcon(String name, String containerPath)
	{
		return (containerPath == null || "".equals(containerPath) ? HyperVIcons.virtualizationSvrIcon : HyperVIcons.vmFolderIcon);
	}

	protected ExplorerTreeNode createRootNode()
	{
		if (dataSource != null)
		{
			try
			{
				vmHost = VMHost.open(dataSource.getHostName(), dataSource.getHostUser(), dataSource.getHostPassword(), dataSource.getPort(), dataSource.getSshPort(),
					new BackupSetEvent(), HypervisorType.fromName(dataSource.getHypervisorType()));
			}
			catch (Throwable e)
			{
				ActionHandler.showInfoMessage(owner, e.getMessage());
			}
		}
		String name = (dataSource == null || dataSource.getHost() == null ? "" : dataSource.getHost());
		return new TreeFolderNode(vmHost, dataSource, SystemFileIcons.SERVER_ICON, name, true, vmHost != null, true, true, dataSource == null ? null : dataSource.getSelectedPaths());
	}
}
