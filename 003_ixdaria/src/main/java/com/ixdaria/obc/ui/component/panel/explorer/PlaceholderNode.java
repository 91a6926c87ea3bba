package com.ixdaria.obc.ui.component.panel.explorer;

/**
 * A place-holder node created for internal use by tree lazy loading.
 */
class PlaceholderNode extends ExplorerTreeNode
{
	/**
	 * The node this placeholder was added to.
	 */
	private final ExplorerTreeNode owner;

	PlaceholderNode(ExplorerTreeNode owner)
	{
		this.owner = owner;
	}

	/**
	 * A placeholder never has children of its own.
	 */
	protected void populateChildren()
	{
	}

	protected ExplorerTreeNode createChild(Object job, boolean isLazy)
	{
		return null;
	}
}
