package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RestoreFilterStateListener implements ItemListener
{
	private final JRestoreFilterPanel settingPanel;

	RestoreFilterStateListener(JRestoreFilterPanel owner)
	{
		this.settingPanel = owner;
	} // RestoreFilterStateListener()

	/* Invoked when an item has been selected or deselected by the user. */
	public void itemStateChanged(ItemEvent e)
	{
		// This has the same effect as RestoreFilterItemListener: every item event, in either
		// direction, enables Apply.
		settingPanel.jApplyButton.setEnabled(true);
	} // itemStateChanged()
} // RestoreFilterStateListener
