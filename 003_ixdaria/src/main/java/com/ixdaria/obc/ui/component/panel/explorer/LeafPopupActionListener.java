/*
 * Menu action for the leaf popup: when chosen, it asks the explorer to load the node currently
 * held by its leafPopupMenu.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LeafPopupActionListener implements ActionListener
{
    private final JTreeExplorer explorer;

    LeafPopupActionListener(JTreeExplorer explorer)
    {
        this.explorer = explorer;
    }
    
    public void actionPerformed(ActionEvent event)
    {
        explorer.loadNode(explorer.leafPopupMenu.getNode());
    }
}
