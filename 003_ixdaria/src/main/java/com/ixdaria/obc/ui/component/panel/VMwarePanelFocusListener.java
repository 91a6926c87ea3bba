/*
 * Passes every focus-gained event to the VMware panel's handleFocusGained; focus loss is ignored.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class VMwarePanelFocusListener extends FocusAdapter {
    private final JVMwarePanel vMwarePanel;
    
    VMwarePanelFocusListener(JVMwarePanel vMwarePanel) {
        this.vMwarePanel = vMwarePanel;
    }
    
    public void focusGained(FocusEvent evt)
    {
        vMwarePanel.handleFocusGained(evt);
    }
}
