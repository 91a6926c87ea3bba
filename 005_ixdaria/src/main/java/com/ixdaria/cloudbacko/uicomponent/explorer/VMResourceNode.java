package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.microsoft.MSVMManager$Node;

/**
 * A resource (file or folder) of a virtual machine made from a selected path of the set.
 */
public class VMResourceNode extends MSVMManager$Node
{
	public VMResourceNode(VMTreeExplorer tree, String parentPath, String name)
	{
		super(parentPath, "VM_RESOURCE_TYPE", name, name);
	}
}
