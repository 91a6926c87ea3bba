/*
 * Adds nothing to the VM node: the constructor forwards all three arguments, so the type is
 * VM_TYPE.
 */
package com.ixdaria.afc.microsoft;

public class MSVMManager$ClusterGroupNode extends MSVMManager$VMNode
{
	public MSVMManager$ClusterGroupNode(String sSelectionPath, String sID, String sName)
	{
		super(sSelectionPath, sID, sName);
	}
}
