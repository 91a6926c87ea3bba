/*
 * Runs the filter panel's handleFirstDeselected only when an item is deselected; selection events
 * are ignored.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FilterPanelDeselectListener implements ItemListener {
    private final JOBMFilterPanel filterPanel;
    
    FilterPanelDeselectListener(JOBMFilterPanel filterPanel) {
        this.filterPanel = filterPanel;
    }
    
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.DESELECTED) {
            JOBMFilterPanel.handleFirstDeselected(filterPanel);
        }
    }
}
