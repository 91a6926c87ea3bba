/*
 * Hands each item state change and its owning panel to the static
 * JOBMCDPSettingPanel.onOptionDChanged handler.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CDPItemListenerD implements ItemListener
{
	private final JOBMCDPSettingPanel panel;

	CDPItemListenerD(JOBMCDPSettingPanel source)
	{
		this.panel = source;
	}

	/* (non-Javadoc)
	 * 
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent) */
	public void itemStateChanged(ItemEvent e)
	{
		JOBMCDPSettingPanel.onOptionDChanged(panel, e);
	}
}
