/*
 * Passes each BackupSkipResult chosen through the default item listener to the filter panel's
 * selectItem.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.BackupSkipResult;
import com.ixdaria.obc.ui.window.DefaultItemListener;

class FilterPanelDialogListener extends DefaultItemListener {
    private final JOBMFilterPanel filterPanel;
    
    FilterPanelDialogListener(JOBMFilterPanel filterPanel) {
        this.filterPanel = filterPanel;
    }
    
    public void onItemSelected(BackupSkipResult dialog) {
        filterPanel.selectItem(dialog);
    }
}
