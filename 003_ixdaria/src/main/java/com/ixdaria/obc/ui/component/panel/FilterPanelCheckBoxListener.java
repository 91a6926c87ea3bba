/*
 * Tells the filter panel whether its check box is now selected, as true for SELECTED and false for
 * any other state change.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FilterPanelCheckBoxListener implements ItemListener {
    private final JOBMFilterPanel filterPanel;
    
    FilterPanelCheckBoxListener(JOBMFilterPanel filterPanel) {
        this.filterPanel = filterPanel;
    }
    
    public void itemStateChanged(ItemEvent e) {
        JOBMFilterPanel.setCheckBoxSelected(filterPanel, e.getStateChange() == ItemEvent.SELECTED);
    }
}
