/*
 * Passes the option check box's state to the Server 2008 source panel's setOptionSelected, as true
 * when SELECTED and false for any other change.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class Server2008BuSrcPanelItemListener implements ItemListener {
    private final JWinServer2008BuSrcPanel server2008BuSrcPanel;
    
    Server2008BuSrcPanelItemListener(JWinServer2008BuSrcPanel server2008BuSrcPanel) {
        this.server2008BuSrcPanel = server2008BuSrcPanel;
    }
    
    public void itemStateChanged(ItemEvent evt)
    {
        JWinServer2008BuSrcPanel.setOptionSelected(server2008BuSrcPanel, evt.getStateChange() == ItemEvent.SELECTED);
    }
}
