package com.ixdaria.cloudbacko.uicomponent.explorer;

/**
 * Told when a node of an explorer's tree is chosen, or when the tree is listed again.
 */
public interface ExplorerTreeListener
{
	void nodeSelected(ExplorerNode node);

	void treeReloaded();
}
