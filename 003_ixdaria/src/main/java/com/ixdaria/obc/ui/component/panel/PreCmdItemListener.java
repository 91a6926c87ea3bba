package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PreCmdItemListener implements ItemListener
{
	private final JPreCmdToolListPanel settingPanel;

	PreCmdItemListener(JPreCmdToolListPanel owner)
	{
		this.settingPanel = owner;
	}

	/* Invoked when an item has been selected or deselected by the user. */
	public void itemStateChanged(ItemEvent event)
	{
		// Item events that arrive while the panel reports it is not listening are dropped
		// unhandled.
		if (JPreCmdToolListPanel.isListening(settingPanel))
			JPreCmdToolListPanel.handleItemChange(settingPanel, event);
	} // itemStateChanged()
} // PreCmdItemListener
