/*
 * Passes retention-policy check box changes to the local copy panel, as true for SELECTED and
 * false otherwise. Events are ignored while that check box is disabled.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LocalCopyRetentionListener implements ItemListener {
    private final JOBMLocalCopySettingPanel localCopySettingPanel;
    
    LocalCopyRetentionListener(JOBMLocalCopySettingPanel localCopySettingPanel) {
        this.localCopySettingPanel = localCopySettingPanel;
    }
    
    public void itemStateChanged(ItemEvent e)
    {
        // While the box is disabled, changes to its state, including changes made from code, do
        // not reach setRetentionPolicySelected.
        if (!localCopySettingPanel.jRetentionPolicyCheckBox.isEnabled()) {
            return;
        }
        
        if (e.getStateChange() == ItemEvent.SELECTED) {
            JOBMLocalCopySettingPanel.setRetentionPolicySelected(localCopySettingPanel, true);
        } 
        else {
            JOBMLocalCopySettingPanel.setRetentionPolicySelected(localCopySettingPanel, false);
        }
    }
}
