package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RestoreFilterItemListener implements ItemListener
{
	private final JRestoreFilterPanel settingPanel;

	RestoreFilterItemListener(JRestoreFilterPanel owner)
	{
		this.settingPanel = owner;
	} // RestoreFilterItemListener()

	/* Invoked when an item has been selected or deselected by the user. */
	public void itemStateChanged(ItemEvent e)
	{
		// Any selection or deselection enables Apply. Nothing here disables it again.
		settingPanel.jApplyButton.setEnabled(true);
	} // itemStateChanged()
} // RestoreFilterItemListener
