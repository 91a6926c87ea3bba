package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.microsoft.MSVMManager$ServerNode;

/**
 * A Hyper-V server made from a selected path of the set, not listed by Hyper-V.
 */
public class VMServerNode extends MSVMManager$ServerNode
{
	public VMServerNode(VMTreeExplorer tree, String name)
	{
		super(name);
	}
}
