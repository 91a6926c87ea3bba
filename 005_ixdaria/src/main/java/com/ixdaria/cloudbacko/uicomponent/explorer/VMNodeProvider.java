package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.microsoft.MSHyperVMgr;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.afc.microsoft.MSVMManager$ClusterNode;
import com.ixdaria.afc.microsoft.MSVMManager$Node;
import com.ixdaria.afc.microsoft.MSVMManager$VMNode;

import java.util.ArrayList;

/**
 * The nodes of a Hyper-V source: those Hyper-V on this computer lists below a selection path, and
 * nodes made from the set's selected paths that it does not list.
 */
public class VMNodeProvider
{
	private final VMTreeExplorer explorer;

	private final String applicationVersion;

	private MSHyperVMgr manager = null;

	public VMNodeProvider(VMTreeExplorer explorer, String applicationVersion)
	{
		this.explorer = explorer;
		this.applicationVersion = applicationVersion;
	}

	/** What Hyper-V lists below the node; nothing for nodes made from paths, or when Hyper-V cannot be reached. */
	public ArrayList<MSVMManager$Node> listChildren(MSVMManager$Node node, String path)
	{
		ArrayList<MSVMManager$Node> result = new ArrayList<MSVMManager$Node>();
		if (VMTreeExplorer.isLeafType(node) || "F".equals(node.getType()))
			return result;
		try
		{
			if (manager == null)
				manager = MSHyperVMgr.getInstance(new GeneralEvent(), explorer.getBackupSet() == null ? "" : explorer.getBackupSet().getName());
			for (Object o : manager.list(path))
			{
				if (o instanceof MSVMManager$Node)
					result.add((MSVMManager$Node) o);
			}
		}
		catch (MSVMExpt e)
		{
			System.err.println("[VMNodeProvider.listChildren] " + e.getMessage());
		}
		return result;
	}

	/** The node of a name below a node, made from a selected path: a cluster or virtual machine under the root, a virtual machine under a cluster, else a resource. */
	public MSVMManager$Node createNode(MSVMManager$Node parent, String parentPath, String name)
	{
		if ("ROOT_TYPE".equals(parent.getType()))
		{
			if ("Microsoft Hyper-V Server R2 (Failover Cluster)".equals(applicationVersion))
				return new VMClusterNode(explorer, name);
			return new VMGuestNode(explorer, parentPath, name);
		}
		if (parent instanceof MSVMManager$ClusterNode || "SERVER_TYPE".equals(parent.getType()))
			return new VMGuestNode(explorer, parentPath, name);
		return new VMResourceNode(explorer, parentPath, name);
	}
}
