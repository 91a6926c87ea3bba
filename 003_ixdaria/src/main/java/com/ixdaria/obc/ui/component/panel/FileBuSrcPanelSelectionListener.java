/*
 * Passes the value carried by each broadcast event to the file source panel's onValueSelected.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.ValueEvent;
import com.ixdaria.obc.ui.component.BroadcastListener;

class FileBuSrcPanelSelectionListener implements BroadcastListener {
    private final JWinFileBuSrcPanel fileBuSrcPanel;
    
    FileBuSrcPanelSelectionListener(JWinFileBuSrcPanel fileBuSrcPanel) {
        this.fileBuSrcPanel = fileBuSrcPanel;
    }
    
    public void onEvent(ValueEvent valueEvent) {
        // A null event is passed on as a null value instead of failing.
        fileBuSrcPanel.onValueSelected(valueEvent != null ? valueEvent.getValue() : null);
    }
}
