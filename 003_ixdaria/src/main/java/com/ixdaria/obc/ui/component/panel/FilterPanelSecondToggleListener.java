/*
 * Mirrors the second toggle's state into the filter panel: SELECTED passes true to
 * setSecondSelected, and any other state change passes false.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FilterPanelSecondToggleListener implements ItemListener {
    private final JOBMFilterPanel filterPanel;
    
    FilterPanelSecondToggleListener(JOBMFilterPanel filterPanel) {
        this.filterPanel = filterPanel;
    }
    
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            JOBMFilterPanel.setSecondSelected(filterPanel, true);
        } 
        else {
            JOBMFilterPanel.setSecondSelected(filterPanel, false);
        }
    }
}
