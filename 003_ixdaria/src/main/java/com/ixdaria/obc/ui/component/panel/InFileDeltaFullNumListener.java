/*
 * On any item change, makes the full delta number combo box editable unless the panel reports a
 * full delta number of -1.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class InFileDeltaFullNumListener implements ItemListener {
    private final JOBMInFileDeltaSettingPanel inFileDeltaSettingPanel;
    
    InFileDeltaFullNumListener(JOBMInFileDeltaSettingPanel inFileDeltaSettingPanel) {
        this.inFileDeltaSettingPanel = inFileDeltaSettingPanel;
    }
    
    public void itemStateChanged(ItemEvent e) {
        // An exception while reading the number is ignored, which leaves the combo box's
        // editability as it was.
        try {
            int fullDeltaNum = inFileDeltaSettingPanel.getFullDeltaNum();
            inFileDeltaSettingPanel.jFullDeltaNumComboBox.setEditable(fullDeltaNum != -1);
        }
        catch (Exception ee) {
            // ignored
        }
    }
}
