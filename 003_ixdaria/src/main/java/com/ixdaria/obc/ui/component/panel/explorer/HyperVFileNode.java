/*
 * Wraps a file or folder entry as a VM file node and keeps the explorer it was created for.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.MSVMManager$VMFileNode;

public class HyperVFileNode extends MSVMManager$VMFileNode
{
	private final JMSVMTreeExplorer explorer;

	public HyperVFileNode(JMSVMTreeExplorer explorer, String sFilename, String sPath, boolean isFolder)
	{
		// The folder flag is passed on as "T" or "F", and sPath fills both path arguments.
		super(sFilename, isFolder?"T":"F", sPath, sPath);
		this.explorer = explorer;
	}

}
