/*
 * Runs the filter panel's handleSelectionChanged on every list selection change, including changes
 * that are still adjusting.
 */
package com.ixdaria.obc.ui.component.panel;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FilterPanelSelectionListener implements ListSelectionListener {
    private final JOBMFilterPanel filterPanel;
    
    FilterPanelSelectionListener(JOBMFilterPanel filterPanel) {
        this.filterPanel = filterPanel;
    }
    
    public void valueChanged(ListSelectionEvent evt)
    {
        JOBMFilterPanel.handleSelectionChanged(filterPanel);
    }
}
