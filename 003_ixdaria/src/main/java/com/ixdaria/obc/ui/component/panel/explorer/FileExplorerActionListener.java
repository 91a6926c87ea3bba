package com.ixdaria.obc.ui.component.panel.explorer;

/**
 * Sends node events to the explorer's handleNodeEvent, and plain events to its refresh.
 */
class FileExplorerActionListener extends NodeEventAdapter
{
	private final JFileExplorer explorer;

	FileExplorerActionListener(JFileExplorer explorer)
	{
		this.explorer = explorer;
	}

	public void onNodeEvent(ExplorerTreeNode node)
	{
		explorer.handleNodeEvent(node);
	}

	public void onEvent()
	{
		explorer.refresh();
	}
}
