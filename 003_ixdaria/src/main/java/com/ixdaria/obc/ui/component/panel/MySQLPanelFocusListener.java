/*
 * Forwards focus gained and focus lost events to the matching handlers on the owning JMySQLPanel.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class MySQLPanelFocusListener extends FocusAdapter
{
	private final JMySQLPanel panel;

	MySQLPanelFocusListener(JMySQLPanel panel)
	{
		super();
		this.panel = panel;
	}

	public void focusGained(FocusEvent e)
	{
		this.panel.handleFocusGained(e);
	}

	public void focusLost(FocusEvent e)
	{
		this.panel.handleFocusLost(e);
	}

}
