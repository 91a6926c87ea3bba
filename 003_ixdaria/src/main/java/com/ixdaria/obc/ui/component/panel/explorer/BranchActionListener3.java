/*
 * Branch popup menu action that resets the node the popup was opened on, by passing the menu's
 * target node to resetNode.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BranchActionListener3 implements ActionListener
{
    private final JTreeExplorer explorer;

    BranchActionListener3(JTreeExplorer explorer)
    {
        this.explorer = explorer;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        explorer.resetNode(explorer.branchPopupMenu.getTargetNode());
    }
}
