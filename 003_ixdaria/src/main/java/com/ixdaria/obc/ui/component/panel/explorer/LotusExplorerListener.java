/*
 * Forwards node events and general events to the JLotusExplorer given at construction, holding no
 * other state.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

class LotusExplorerListener extends NodeEventAdapter
{
	private final JLotusExplorer lotusExplorer;

	LotusExplorerListener(JLotusExplorer lotusExplorer)
	{
		super();
		this.lotusExplorer = lotusExplorer;
	}

	public void onNodeEvent(ExplorerTreeNode explorerNode)
	{
		lotusExplorer.handleNodeEvent(explorerNode);
	}

	public void onEvent()
	{
		lotusExplorer.handleEvent();
	}
}
