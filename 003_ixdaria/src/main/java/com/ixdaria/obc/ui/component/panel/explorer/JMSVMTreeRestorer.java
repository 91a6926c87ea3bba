package com.ixdaria.obc.ui.component.panel.explorer;

import javax.swing.Icon;

/**
 * The Hyper-V restore tree: the icon of each kind of entry its backups list (the ext types the
 * Hyper-V backup gives its servers, clusters, virtual machines and their folders).
 */
public class JMSVMTreeRestorer implements HyperVIcons
{
	/**
	 * The icon for an entry of the given ext type, or null for a type with no icon of its own.
	 */
	public static Icon getRestorerIcon(String extType, String settings, String path)
	{
		return getNodeIcon(extType, settings, path);
	}

	public static Icon getNodeIcon(String extType, String jobType, String path)
	{
		if ("SERVER_TYPE".equals(extType))
			return virtualizationSvrIcon;
		if ("CLUSTER_TYPE".equals(extType))
			return clusterIcon;
		if ("VM_TYPE".equals(extType))
			return vmIcon;
		if ("VM_RESOURCE_TYPE".equals(extType))
			return vmResIcon;
		if ("VM_DIR_TYPE".equals(extType))
			return vmFolderIcon;
		if ("VM_SNAPSHOT_DIR_TYPE".equals(extType))
			return snapshotFolderIcon;
		if ("VIRTUAL_HARD_DISK_DIR_TYPE".equals(extType))
			return vhdFolderIcon;
		return null;
	}
}
