/*
 * Passes option changes to the options panel with the state reversed: SELECTED calls
 * updateOptionState with false, and any other change calls it with true.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OptionsSettingListener implements ItemListener
{
	private final JOBMOptionsSettingPanel jOBMOptionsSettingPanel;
	
	OptionsSettingListener(JOBMOptionsSettingPanel jOBMOptionsSettingPanel) {
		this.jOBMOptionsSettingPanel = jOBMOptionsSettingPanel;
	}
    
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            JOBMOptionsSettingPanel.updateOptionState(jOBMOptionsSettingPanel, false);
        }
        else
        {
            JOBMOptionsSettingPanel.updateOptionState(jOBMOptionsSettingPanel, true);
        }
    }
}
