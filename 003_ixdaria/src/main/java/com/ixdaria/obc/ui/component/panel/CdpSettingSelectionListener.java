/*
 * Forwards every list selection change to the CDP setting panel it was built with, without looking
 * at the event's details, such as whether the selection is still adjusting.
 */
package com.ixdaria.obc.ui.component.panel;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CdpSettingSelectionListener implements ListSelectionListener {
    private final JOBMCDPSettingPanel jOBMCDPSettingPanel;
    
    CdpSettingSelectionListener(JOBMCDPSettingPanel jOBMCDPSettingPanel) {
        this.jOBMCDPSettingPanel = jOBMCDPSettingPanel;
    }
    
    /**
     * @param evt The ListSelectionEvent.
     **/
    @Override
    public void valueChanged(ListSelectionEvent evt)
    {
        jOBMCDPSettingPanel.onSelectionChanged();
    }
}
