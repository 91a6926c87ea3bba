/*
 * Branch popup action for the restorer tree that passes the popup's target node to JTreeRestorer's
 * restoreNode.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestoreBranchActionListener implements ActionListener
{
    private final JTreeRestorer explorer;

    RestoreBranchActionListener(JTreeRestorer explorer)
    {
        this.explorer = explorer;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        explorer.restoreNode(explorer.branchPopupMenu.getTargetNode());
    }
}
