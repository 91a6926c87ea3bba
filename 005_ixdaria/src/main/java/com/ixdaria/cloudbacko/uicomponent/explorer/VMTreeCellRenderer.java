package com.ixdaria.cloudbacko.uicomponent.explorer;

/**
 * Renders the nodes of the Hyper-V source tree; nodes made from a selected path only are shown
 * disabled.
 */
public class VMTreeCellRenderer extends ExplorerTreeCellRenderer
{
	@Override
	protected boolean isSyntheticNode(ExplorerNode node)
	{
		return node != null && VMTreeExplorer.isLeafType(node.getUserObject());
	}
}
