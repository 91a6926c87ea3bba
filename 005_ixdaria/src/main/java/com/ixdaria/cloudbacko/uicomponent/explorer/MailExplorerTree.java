package com.ixdaria.cloudbacko.uicomponent.explorer;

/**
 * The mailbox tree of a mail explorer: a mail folder lists its sub-folders when it is expanded.
 */
public class MailExplorerTree extends ExplorerTree
{
	public MailExplorerTree(MailTreeExplorer explorer)
	{
		super(explorer);
	}

	@Override
	protected void nodeWillExpand(ExplorerNode node)
	{
		if (node instanceof ExchangeNode && ((ExchangeNode) node).loadChildren())
			getModel().nodeStructureChanged(node);
	}
}
