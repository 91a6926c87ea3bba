package com.ixdaria.cloudbacko.uicomponent.explorer;

/**
 * An explorer tree listener that does nothing; subclasses override what they need.
 */
public abstract class ExplorerTreeAdapter implements ExplorerTreeListener
{
	public void nodeSelected(ExplorerNode node)
	{
	}

	public void treeReloaded()
	{
	}
}
