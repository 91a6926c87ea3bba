/*
 * Leaf popup action that passes the "FULL" recovery mode, with the targeted database node's name
 * and database object, to setRecoveryMode; targets of other node types are ignored.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <p>
 * Title: FullModeAction.java
 * </p>
 */
class FullModeAction implements ActionListener
{
    private final JMSSQLTreeExplorer explorer;

    FullModeAction(JMSSQLTreeExplorer explorer)
    {
        this.explorer = explorer;
    }

    public void actionPerformed(ActionEvent evt)
    {
        ExplorerTreeNode etn = explorer.leafPopupMenu.getTargetNode();
        if (etn instanceof SqlDatabaseNode)
        {
            explorer.setRecoveryMode(((SqlDatabaseNode)etn).getDatabaseName(), ((SqlDatabaseNode)etn).getDatabase(), "FULL");
        }
    }
}
