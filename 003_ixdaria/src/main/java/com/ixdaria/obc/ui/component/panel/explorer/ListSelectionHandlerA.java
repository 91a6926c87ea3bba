/*
 * Item listener that forwards only SELECTED events to the explorer's handleSelectionA, and only
 * while the explorer is enabled; deselection events are never passed on.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ListSelectionHandlerA implements ItemListener
{
    private final JVMListExplorer explorer;

    ListSelectionHandlerA(JVMListExplorer explorer)
    {
        this.explorer = explorer;
    }

    public void itemStateChanged(ItemEvent ie)
    {
        // react to the selecting event only
        if ((ie.getStateChange() == ItemEvent.SELECTED))
        {
            if (explorer.enabled) explorer.handleSelectionA(ie);
        }
    }
}
