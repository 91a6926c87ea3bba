package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.MSVMManager$Node;

/**
 * This node is represented as the root of a Cluster on a restore browser of virtual machine items for Hyper_V VM backup data
 */
public class ClusterRootNode extends MSVMManager$Node
{
	private final JMSVMTreeExplorer explorer;

	public ClusterRootNode( final JMSVMTreeExplorer explorer, final String nodeName )
	{
		super( "", "ROOT_TYPE", nodeName, nodeName );
		this.explorer = explorer;
	}

	/**
	 * loadChildFromPath compares this name to choose cluster or server child nodes.
	 */
	public String getNodeName()
	{
		return getName();
	}
}
