/*
 * Branch popup menu action that collapses the node the popup was opened on, by passing the menu's
 * target node to collapseNode.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BranchActionListener2 implements ActionListener
{
    private final JTreeExplorer explorer;

    BranchActionListener2(JTreeExplorer explorer)
    {
        this.explorer = explorer;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        explorer.collapseNode(explorer.branchPopupMenu.getTargetNode());
    }
}
