package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.Container;

/**
 * The backup source of a Lotus Notes or Domino set: the databases as a tree, where folders and
 * databases are ticked in or out of the set.
 */
public class JLotusExplorer extends JSourceTreePanel
{
	public JLotusExplorer(Container owner)
	{
		super(new JLotusTreeExplorer(owner));
		jTreeExplorer.addTreeListener(new LotusExplorerListener(this));
	}
}
