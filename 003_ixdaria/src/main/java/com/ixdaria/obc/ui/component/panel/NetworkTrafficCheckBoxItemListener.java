/*
 * Turns a change of the network-traffic check box into the panel's on/off setting and then updates
 * the CDP panel state. Changes are ignored while the box is disabled.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class NetworkTrafficCheckBoxItemListener implements ItemListener
{
	private final JAdvancedCDPPanel  panel;
    
    NetworkTrafficCheckBoxItemListener(JAdvancedCDPPanel panel)
    {
    	this.panel = panel;
    }
	
	public void itemStateChanged(ItemEvent e)
	{
        if (!panel.jNetworkTrafficCheckBox.isEnabled()) return;
        JAdvancedCDPPanel.setNetworkTrafficEnabled(panel, e.getStateChange() == ItemEvent.SELECTED);
        JAdvancedCDPPanel.updateState(panel);
    }
}
