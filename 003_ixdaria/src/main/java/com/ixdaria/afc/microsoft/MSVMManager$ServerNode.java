package com.ixdaria.afc.microsoft;

/**
 * The node of the Hyper-V server (or cluster) in the selection tree.
 */
public class MSVMManager$ServerNode extends MSVMManager$Node
{
	public MSVMManager$ServerNode(String sName)
	{
		super("", "SERVER_TYPE", sName, sName);
	}
}
