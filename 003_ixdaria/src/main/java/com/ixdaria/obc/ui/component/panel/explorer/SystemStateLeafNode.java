/*
 * Leaf variant of SystemStateTreeNode that passes its arguments straight to the parent constructor
 * and loads no children.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.BackupSet;

import javax.swing.Icon;

class SystemStateLeafNode extends SystemStateTreeNode
{
    private final JSystemStateTreeExplorer explorer;

    SystemStateLeafNode(JSystemStateTreeExplorer explorer, Object obj,
            BackupSet profile, Icon icon, String label, boolean populateOnDemand,
            boolean sorted, boolean addSortedChildren, boolean create)
    {
        super(explorer, obj, profile, icon, label, populateOnDemand, sorted, addSortedChildren, create);
        this.explorer = explorer;
    }

    /**
     * Always returns false without loading anything, whatever populateOnDemand was set to.
     */
    public boolean populate()   { return false; }
}
