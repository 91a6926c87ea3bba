/*
 * Server node built from a single string that also keeps a reference to its owning
 * JMSVMTreeExplorer.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.MSVMManager$ServerNode;

public class ServerTreeNode extends MSVMManager$ServerNode
{
    private final JMSVMTreeExplorer explorer;

    public ServerTreeNode(JMSVMTreeExplorer explorer, String s)
    {
        super(s);
        this.explorer = explorer;
    }
}
