/*
 * Passes each item state change to the static JOBMBackupSetSettingPanel.onStateChanged, along with
 * the panel it was built for, because that handler takes the panel as an argument.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class BackupSetSettingItemListener implements ItemListener
{
	private final JOBMBackupSetSettingPanel panel;

	BackupSetSettingItemListener(JOBMBackupSetSettingPanel source)
	{
		this.panel = source;
	}

	/* (non-Javadoc)
	 * 
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent) */
	public void itemStateChanged(ItemEvent e)
	{
		JOBMBackupSetSettingPanel.onStateChanged(this.panel, e);
	}

}
