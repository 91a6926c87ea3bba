/*
 * Runs the filter panel's handleSecondDeselected only when an item is deselected; selection events
 * are ignored.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FilterPanelSecondDeselectListener implements ItemListener {
    private final JOBMFilterPanel filterPanel;
    
    FilterPanelSecondDeselectListener(JOBMFilterPanel filterPanel) {
        this.filterPanel = filterPanel;
    }
    
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.DESELECTED) {
            JOBMFilterPanel.handleSecondDeselected(filterPanel);
        }
    }
}
