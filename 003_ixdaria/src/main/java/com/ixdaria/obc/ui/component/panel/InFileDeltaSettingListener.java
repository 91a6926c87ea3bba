/*
 * Tells the in-file delta panel whether in-file delta is selected, as true for SELECTED and false
 * for every other state change.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class InFileDeltaSettingListener implements ItemListener {
    private final JOBMInFileDeltaSettingPanel inFileDeltaSettingPanel;
    
    InFileDeltaSettingListener(JOBMInFileDeltaSettingPanel inFileDeltaSettingPanel) {
        this.inFileDeltaSettingPanel = inFileDeltaSettingPanel;
    }
    
    public void itemStateChanged(ItemEvent e) {
        JOBMInFileDeltaSettingPanel.setInFileDeltaSelected(inFileDeltaSettingPanel, e.getStateChange() == ItemEvent.SELECTED);
    }
}
