/*
 * Leaf popup menu action that expands the node the popup was opened on, by passing the menu's
 * target node to expandNode.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LeafActionListener implements ActionListener
{
    private final JTreeExplorer explorer;

    LeafActionListener(JTreeExplorer explorer)
    {
        this.explorer = explorer;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        explorer.expandNode(explorer.leafPopupMenu.getTargetNode());
    }
}
