/*
 * Keeps the filter list's top-directory combo box in step with selections, and can undo a change
 * that fails. A deselection calls deselectTopDir. If that throws, the deselected item is stored in
 * previousItem and the error message is shown. The selection event that follows is then undone by
 * putting the stored item back in the combo box, instead of selecting the new directory.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.BackupSkipResult;
import com.ixdaria.obc.ui.ActionHandler;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FilterListItemListener implements ItemListener {
    private final JACBFilterListPanel filterListPanel;
    
    FilterListItemListener(JACBFilterListPanel filterListPanel) {
        this.filterListPanel = filterListPanel;
    }
    
    public void itemStateChanged(ItemEvent e)
    {
        // Ignore the event if listening is turned off.
        if (!filterListPanel.listening)
        {
            return;
        }

        Object obj = e.getItem();
        if (e.getStateChange() == e.SELECTED)
        {
            // A stored item means the previous deselection failed, so this selection is reverted
            // rather than applied.
            if (filterListPanel.previousItem != null)
            {
                // Listening is switched off while the item is set back, so the events this causes
                // return at once instead of running the listener again.
                filterListPanel.listening = false;
                filterListPanel.jTopDirComboBox.setSelectedItem(filterListPanel.previousItem);
                filterListPanel.previousItem = null;
                filterListPanel.listening = true;
                return;
            }

            String path = null;
            // Items that are not a BackupSkipResult are selected with a null path.
            if (obj instanceof BackupSkipResult)
            {
                path = ((BackupSkipResult)obj).getPath();
            }

            JACBFilterListPanel.selectTopDir(filterListPanel, path);
        }
        else
        {
            try
            {
                if (obj instanceof BackupSkipResult)
                {
                    JACBFilterListPanel.deselectTopDir(filterListPanel, (BackupSkipResult)obj);
                }
            }
            catch(Exception ee)
            {
                // The item is saved before the message is shown, so the next selection event can
                // restore it.
                filterListPanel.previousItem = obj;
                ActionHandler.showInfoMessage(filterListPanel.getTopLevelAncestor(), ee.getMessage());
            }
        }
    }
}
