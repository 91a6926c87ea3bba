/*
 * Sends every mouse click on the volume table to JWinVolumeBuSrcPanel's static onTableClicked
 * bridge.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class VolumeBuSrcPanelMouseListener extends MouseAdapter {
    private final JWinVolumeBuSrcPanel volumeBuSrcPanel;
    
    VolumeBuSrcPanelMouseListener(JWinVolumeBuSrcPanel volumeBuSrcPanel) {
        this.volumeBuSrcPanel = volumeBuSrcPanel;
    }
    
    public void mouseClicked(MouseEvent e)
    {
        JWinVolumeBuSrcPanel.onTableClicked(volumeBuSrcPanel, e);
    }
}
