package com.ixdaria.afc.microsoft;

/**
 * The node of a failover cluster in the selection tree.
 */
public class MSVMManager$ClusterNode extends MSVMManager$Node
{
	public MSVMManager$ClusterNode(String sName)
	{
		super("", "CLUSTER_TYPE", sName, sName);
	}
}
