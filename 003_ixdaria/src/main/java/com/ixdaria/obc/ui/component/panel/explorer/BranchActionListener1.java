/*
 * Branch popup menu action that invalidates the node the popup was opened on, by passing the
 * menu's target node to invalidateNode.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BranchActionListener1 implements ActionListener
{
    private final JTreeExplorer explorer;

    BranchActionListener1(JTreeExplorer explorer)
    {
        this.explorer = explorer;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        explorer.invalidateNode(explorer.branchPopupMenu.getTargetNode());
    }
}
