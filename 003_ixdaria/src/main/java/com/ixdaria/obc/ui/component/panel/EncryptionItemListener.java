/*
 * Sends every item change from the encryption controls, with the raw event, to the encryption
 * panel's static handler.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EncryptionItemListener implements ItemListener
{
	private final JEncryptionPanel  panel;
	
	EncryptionItemListener(JEncryptionPanel panel)
	{
	    this.panel = panel;
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		JEncryptionPanel.encryptionItemStateChanged(panel, e);
	}

}
