/*
 * Mirrors the first toggle's state into the filter panel: SELECTED passes true to
 * setFirstSelected, and any other state change passes false.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FilterPanelToggleListener implements ItemListener {
    private final JOBMFilterPanel filterPanel;
    
    FilterPanelToggleListener(JOBMFilterPanel filterPanel) {
        this.filterPanel = filterPanel;
    }
    
    public void itemStateChanged(ItemEvent e) {
        if(e.getStateChange() == ItemEvent.SELECTED) {
            JOBMFilterPanel.setFirstSelected(filterPanel, true);
        }
        else {
            JOBMFilterPanel.setFirstSelected(filterPanel, false);
        }
    }
}
