/*
 * Leaf popup action that passes the "SIMPLE" recovery mode, with the targeted database node's name
 * and database object, to setRecoveryMode; targets of other node types are skipped.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <p>
 * Title: SimpleModeAction.java
 * </p>
 */
class SimpleModeAction implements ActionListener
{
    private final JMSSQLTreeExplorer explorer;

    SimpleModeAction(JMSSQLTreeExplorer explorer)
    {
        this.explorer = explorer;
    }

    public void actionPerformed(ActionEvent evt)
    {
        ExplorerTreeNode etn = explorer.leafPopupMenu.getTargetNode();
        if (etn instanceof SqlDatabaseNode)
        {
            explorer.setRecoveryMode(((SqlDatabaseNode)etn).getDatabaseName(), ((SqlDatabaseNode)etn).getDatabase(), "SIMPLE");
        }
    }
}
