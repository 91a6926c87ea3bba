package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.MSVMManager$VMNode;

/**
 * Virtual machine node created from a selected path under a cluster or server node of the Hyper-V restore browser
 */
public class HyperVServerNode extends MSVMManager$VMNode
{
	private final JMSVMTreeExplorer explorer;

	/**
	 * The VMNode base receives name first, then the same path for both remaining arguments.
	 */
	public HyperVServerNode( final JMSVMTreeExplorer explorer, String name, String path )
	{
		super( name, path, path );
		this.explorer = explorer;
	}
}
