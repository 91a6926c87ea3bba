package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.microsoft.MSVMManager$VMNode;

/**
 * A virtual machine made from a selected path of the set, under a cluster or server node.
 */
public class VMGuestNode extends MSVMManager$VMNode
{
	public VMGuestNode(VMTreeExplorer tree, String parentPath, String id)
	{
		super(parentPath, id, id);
	}
}
