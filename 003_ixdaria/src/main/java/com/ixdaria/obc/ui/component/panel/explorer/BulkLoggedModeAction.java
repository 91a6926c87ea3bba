/*
 * Leaf popup action that passes the "BULK_LOGGED" recovery mode, with the targeted database node's
 * name and database object, to the explorer's setRecoveryMode.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <p>
 * Title: BulkLoggedModeAction.java
 * </p>
 */
class BulkLoggedModeAction implements ActionListener
{
    private final JMSSQLTreeExplorer explorer;

    BulkLoggedModeAction(JMSSQLTreeExplorer explorer)
    {
        this.explorer = explorer;
    }

    public void actionPerformed(ActionEvent evt)
    {
        ExplorerTreeNode etn = explorer.leafPopupMenu.getTargetNode();
        // Targets of any other node type, or no target at all, are ignored.
        if (etn instanceof SqlDatabaseNode)
        {
            explorer.setRecoveryMode(((SqlDatabaseNode)etn).getDatabaseName(), ((SqlDatabaseNode)etn).getDatabase(), "BULK_LOGGED");
        }
    }
}
