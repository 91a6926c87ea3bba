package com.ixdaria.afc.microsoft;

/**
 * A resource of a cluster group in the selection tree; its type is the resource type.
 */
public class MSVMManager$ClusterResourceNode extends MSVMManager$Node
{
	public MSVMManager$ClusterResourceNode(String sSelectionPath, String sType, String sID, String sName)
	{
		super(sSelectionPath, sType, sID, sName);
	}
}
