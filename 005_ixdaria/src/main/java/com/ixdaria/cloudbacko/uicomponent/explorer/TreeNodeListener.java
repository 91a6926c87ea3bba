package com.ixdaria.cloudbacko.uicomponent.explorer;

/**
 * Told when a node of a restore tree is chosen or a node is collapsed.
 */
public interface TreeNodeListener
{
	void nodeSelected(Object node);

	void nodeCollapsed();
}
