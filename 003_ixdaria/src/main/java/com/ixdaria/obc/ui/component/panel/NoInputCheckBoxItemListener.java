/*
 * Turns a change of the no-input check box into the panel's on/off setting and then updates the
 * CDP panel state. Changes are ignored while the box is disabled.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class NoInputCheckBoxItemListener implements ItemListener
{
	private final JAdvancedCDPPanel  panel;
    
    NoInputCheckBoxItemListener(JAdvancedCDPPanel panel)
    {
    	this.panel = panel;
    }
    
	public void itemStateChanged(ItemEvent e)
	{
        if (!panel.jNoInputCheckBox.isEnabled()) return;
        JAdvancedCDPPanel.setNoInputEnabled(panel, e.getStateChange() == ItemEvent.SELECTED);
        JAdvancedCDPPanel.updateState(panel);
    }
}
