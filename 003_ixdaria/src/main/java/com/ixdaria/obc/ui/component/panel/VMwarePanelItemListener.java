/*
 * Passes item changes to the VMware panel's handleItemStateChanged only while the panel's active
 * flag is set.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class VMwarePanelItemListener implements ItemListener {
    private final JVMwarePanel vMwarePanel;
    
    VMwarePanelItemListener(JVMwarePanel vMwarePanel) {
        this.vMwarePanel = vMwarePanel;
    }
    
    public void itemStateChanged(ItemEvent evt)
    {
        if (vMwarePanel.active)
        {
            vMwarePanel.handleItemStateChanged(evt);
        }
    }
}
