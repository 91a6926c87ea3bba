/*
 * Passes each item state change to the static JOBMCDPSettingPanel.onOptionAChanged, together with
 * the panel this listener was built for.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CDPItemListenerA implements ItemListener
{
	private final JOBMCDPSettingPanel panel;

	CDPItemListenerA(JOBMCDPSettingPanel panel)
	{
		this.panel = panel;
	}

	/* (non-Javadoc)
	 * 
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent) */
	public void itemStateChanged(ItemEvent e)
	{
		JOBMCDPSettingPanel.onOptionAChanged(panel, e);
	}

}
