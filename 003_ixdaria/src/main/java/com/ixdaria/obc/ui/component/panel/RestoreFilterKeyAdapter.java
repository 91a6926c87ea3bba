package com.ixdaria.obc.ui.component.panel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class RestoreFilterKeyAdapter extends KeyAdapter
{
	private final JRestoreFilterPanel settingPanel;

	RestoreFilterKeyAdapter(JRestoreFilterPanel owner)
	{
		this.settingPanel = owner;
	} // RestoreFilterKeyAdapter()

	/**
	  * Invoked when a key has been typed.
	  */
	public void keyTyped(KeyEvent e)
	{
		// Any typed key enables Apply, without checking whether the text actually changed.
		settingPanel.jApplyButton.setEnabled(true);
	} // keyTyped()
} // end of class RestoreFilterKeyAdapter
