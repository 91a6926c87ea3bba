/*
 * Runs the retention panel's onPolicySelected only when an item becomes selected. Deselection
 * events are ignored, so a switch between choices triggers one call.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RetentionSettingListener implements ItemListener
{
	private final JOBMRetentionSettingPanel jOBMRetentionSettingPanel;
	
	RetentionSettingListener(JOBMRetentionSettingPanel jOBMRetentionSettingPanel) {
		this.jOBMRetentionSettingPanel = jOBMRetentionSettingPanel;
	}
	
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            jOBMRetentionSettingPanel.onPolicySelected();
        }
    }
}
