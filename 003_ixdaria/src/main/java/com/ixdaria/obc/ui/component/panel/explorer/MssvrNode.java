/*
 * A FileExplorerNode that works with any RestoreSet. In each of its four constructors the parent
 * builds the node first, then the icon becomes the computer icon when the RestoreFile's extended
 * type is MSSVR08_NODE_MACHINE. createFileNode creates children of this same class, so the same
 * icon rule holds throughout the tree.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreSet;

import javax.swing.Icon;

public class MssvrNode extends FileExplorerNode
{

	public MssvrNode(RestoreFile o)
	{
		super(o);

		applyComputerIcon(o);
	}

	public MssvrNode(RestoreFile o, RestoreSet rSet, String sRecovery)
	{
		super(o, rSet, sRecovery);

		applyComputerIcon(o);
	}

	public MssvrNode(RestoreFile o, RestoreSet rSet, Icon ico, String dispPath, boolean split, boolean add, boolean directory)
	{
		super(o, rSet, ico, dispPath, split, add, directory);

		applyComputerIcon(o);
	}

	public MssvrNode(RestoreFile o, RestoreSet rSet, Icon ico, String dispPath, boolean split, boolean add, boolean directory, boolean isDefault)
	{
		super(o, rSet, ico, dispPath, split, add, directory, isDefault);

		applyComputerIcon(o);
	}

	/**
	 * This must run after the super call so that it replaces the icon the parent chose; a null
	 * file leaves that icon as it is.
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
		// The child records this node's full path as its recovery path, and an empty string when
		// the user object is not a RestoreFile.
		String sRecovery = "";
		if (userObject instanceof RestoreFile)
		{
			sRecovery = ((RestoreFile)userObject).getFullPath();
		}
		return new MssvrNode(o, restoreSet, sRecovery);
	}

}
