/*
 * Passes the local copy check box's state to the local copy panel's setLocalCopySelected: true
 * when an item becomes SELECTED, and false for any other state change.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LocalCopySettingListener implements ItemListener
{
	private final JOBMLocalCopySettingPanel jOBMLocalCopySettingPanel;
	
	LocalCopySettingListener(JOBMLocalCopySettingPanel jOBMLocalCopySettingPanel) {
		this.jOBMLocalCopySettingPanel = jOBMLocalCopySettingPanel;
	}
    
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            JOBMLocalCopySettingPanel.setLocalCopySelected(jOBMLocalCopySettingPanel, true);
        }
        else
        {
            JOBMLocalCopySettingPanel.setLocalCopySelected(jOBMLocalCopySettingPanel, false);
        }
    }
}
