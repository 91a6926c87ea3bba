/*
 * A FileEntry that holds only a name and a path; the two remaining fields are empty.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.FileEntry;

public class VmdkFileNode extends FileEntry
{

	public VmdkFileNode(String name, String sPath)
	{
		super(name, sPath, "", "");
	}

}
