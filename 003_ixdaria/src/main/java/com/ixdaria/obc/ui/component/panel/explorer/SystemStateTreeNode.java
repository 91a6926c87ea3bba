/*
 * Explorer tree node that keeps a reference to its JSystemStateTreeExplorer and otherwise hands
 * its data, profile, icon, label and population flags to ExplorerTreeNode. Its own child hooks add
 * nothing: populateChildren does no work and createChild returns null.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.obc.BackupSet;

import javax.swing.Icon;

public class SystemStateTreeNode extends ExplorerTreeNode
{
    private final JSystemStateTreeExplorer explorer;

    public SystemStateTreeNode(JSystemStateTreeExplorer explorer)
    {
        super();
        this.explorer = explorer;
    }

    public SystemStateTreeNode(JSystemStateTreeExplorer explorer, Object obj,
            BackupSet profile, Icon icon, String label, boolean populateOnDemand,
            boolean sorted, boolean addSortedChildren, boolean create)
    {
        super(obj, profile, icon, label, populateOnDemand, sorted, addSortedChildren, create);
        this.explorer = explorer;
    }

    protected void populateChildren()   
    {
        
    }
    
    /**
     * Returns null for any object and for either value of keepBrowserRootPath.
     */
    protected ExplorerTreeNode createChild(Object obj, boolean keepBrowserRootPath)
    {
        return null;
    }
}
