/*
 * Forwards node events and general events to the JMSExchangeMailExplorer given at construction,
 * holding no other state.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

class MailExplorerListener extends NodeEventAdapter
{
	private final JMSExchangeMailExplorer mailExplorer;

	MailExplorerListener(JMSExchangeMailExplorer mailExplorer)
	{
		super();
		this.mailExplorer = mailExplorer;
	}

	public void onNodeEvent(ExplorerTreeNode explorerNode)
	{
		mailExplorer.handleNodeEvent(explorerNode);
	}

	public void onEvent()
	{
		mailExplorer.handleEvent();
	}
}
