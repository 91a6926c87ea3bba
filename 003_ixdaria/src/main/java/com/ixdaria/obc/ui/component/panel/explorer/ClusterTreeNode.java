/*
 * Cluster node built from a single string that also keeps a reference to its owning
 * JMSVMTreeExplorer.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.MSVMManager$ClusterNode;

public class ClusterTreeNode extends MSVMManager$ClusterNode
{
    private final JMSVMTreeExplorer explorer;

    public ClusterTreeNode(JMSVMTreeExplorer explorer, String s)
    {
        super(s);
        this.explorer = explorer;
    }

}
