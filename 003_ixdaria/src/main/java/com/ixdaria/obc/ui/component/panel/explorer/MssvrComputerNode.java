/*
 * A restore tree node for a FileDecryptSet. Each constructor first lets RestoreFileNode build the
 * node, then replaces the icon with the computer icon when the RestoreFile's extended type is
 * MSSVR08_NODE_MACHINE. Children are created through createFileNode as the same class, so the icon
 * rule applies at every level of the tree.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.FileDecryptSet;
import com.ixdaria.obc.RestoreFile;

import javax.swing.Icon;

public class MssvrComputerNode extends com.ixdaria.obc.ui.component.panel.explorer.RestoreFileNode
{
	public MssvrComputerNode(RestoreFile o)
	{
		super(o);

		applyComputerIcon(o);
	}

	public MssvrComputerNode(RestoreFile o, FileDecryptSet dSet, String sRecovery)
	{
		super(o, dSet, sRecovery);

		applyComputerIcon(o);
	}

	public MssvrComputerNode(RestoreFile o, FileDecryptSet dSet, Icon ico, String dispPath, boolean split, boolean add, boolean directory, boolean isDefault)
	{
		super(o, dSet, ico, dispPath, split, add, directory, isDefault);

		applyComputerIcon(o);
	}

	/**
	 * This runs after super(...) in every constructor, so it overrides whatever icon the parent
	 * class picked; a null file keeps that icon.
	 */
	private void applyComputerIcon(RestoreFile o)
	{
		if (o == null)
		{
			return;
		}

    	String sType = o.getExtType();
    	if (sType != null && "MSSVR08_NODE_MACHINE".equals(sType))
    	{
    		icon = com.ixdaria.afc.ui.SystemFileIcons.COMPUTER_ICON;
    	}
	}

	protected FileExplorerNode createFileNode(RestoreFile o)
	{
		String sRecovery = "";
		// Children need a FileDecryptSet, so with any other restore set no child node is made and
		// null is returned.
		if (!(restoreSet instanceof FileDecryptSet))
		{
			return null;
		}

		// Each child gets this node's full path as its recovery path, or an empty string when the
		// user object is not a RestoreFile.
		if (userObject instanceof RestoreFile)
		{
			sRecovery = ((RestoreFile)userObject).getFullPath();
		}
		return new MssvrComputerNode(o, (FileDecryptSet)restoreSet, sRecovery);
	}

}
