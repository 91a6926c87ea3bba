/*
 * Forwards tree expansion events, together with the owning explorer, to
 * JTreeExplorer.onTreeExpanded; collapse events are ignored.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

class TreeExpansionHandler implements TreeExpansionListener
{
    private final JTreeExplorer explorer;

    TreeExpansionHandler(JTreeExplorer explorer)
    {
        this.explorer = explorer;
    }

    public void treeExpanded(TreeExpansionEvent evt)
    {
        JTreeExplorer.onTreeExpanded(explorer, evt);
    }

    public void treeCollapsed(TreeExpansionEvent event)
    {
    }
}
