/*
 * Forwards each tree selection change, together with the owning explorer, to
 * JTreeExplorer.onTreeSelectionChanged.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TreeSelectionHandler implements TreeSelectionListener
{
    private final JTreeExplorer explorer;

    TreeSelectionHandler(JTreeExplorer explorer)
    {
        this.explorer = explorer;
    }

    public void valueChanged(TreeSelectionEvent evt)
    {
        JTreeExplorer.onTreeSelectionChanged(explorer, evt);
    }
}
