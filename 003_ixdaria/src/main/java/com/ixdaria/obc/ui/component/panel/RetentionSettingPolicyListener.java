/*
 * Stores whether the customize choice is selected on the retention panel. On selection, it also
 * asks the settings panel's controller to perform CUSTOMIZE, if a settings panel exists.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RetentionSettingPolicyListener implements ItemListener
{
	private final JOBMRetentionSettingPanel jOBMRetentionSettingPanel;
	
	RetentionSettingPolicyListener(JOBMRetentionSettingPanel jOBMRetentionSettingPanel) {
		this.jOBMRetentionSettingPanel = jOBMRetentionSettingPanel;
	}
	
    public void itemStateChanged(ItemEvent e)
    {
        boolean selected = (e.getStateChange() == ItemEvent.SELECTED);
        jOBMRetentionSettingPanel.setCustomizeSelected(selected);
        
        if(selected)
		{
			// With no settings panel, only the selected flag is updated and no action is run.
			if(jOBMRetentionSettingPanel.settingsPanel != null)
			{
				jOBMRetentionSettingPanel.settingsPanel.getController().performAction("CUSTOMIZE");
			}
		}
    }
}
