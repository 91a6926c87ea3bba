package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.Container;

/**
 * The backup source of an Exchange mail (MAPI) set: the mailboxes and their folders as a tree,
 * where they are ticked in or out of the set.
 */
public class JMSExchangeMailExplorer extends JSourceTreePanel
{
	public JMSExchangeMailExplorer(Container owner)
	{
		super(new JMSExchangeMailTreeExplorer(owner));
		jTreeExplorer.addTreeListener(new MailExplorerListener(this));
	}
}
