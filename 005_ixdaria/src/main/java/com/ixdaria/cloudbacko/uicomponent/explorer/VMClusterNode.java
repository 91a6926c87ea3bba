package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.microsoft.MSVMManager$ClusterNode;

/**
 * Node representing a cluster.
 */
public class VMClusterNode extends MSVMManager$ClusterNode
{
	/**
	 * Constructor for the node. Its name is given by the cluster name.
	 * @param tree the {@link VMTreeExplorer} that this node belongs to
	 * @param name the name of the cluster
	 */
	public VMClusterNode(VMTreeExplorer tree, String name)
	{
		// Only the name is passed on to the cluster node.
		super(name);
	}

}
