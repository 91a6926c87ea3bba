/*
 * Forwards each node event from the explorer to the VMware source panel's static handleNodeEvent,
 * passing the node along with the panel it was built with.
 */
package com.ixdaria.obc.ui.component.panel;

import com.ixdaria.obc.ui.component.panel.explorer.ExplorerTreeNode;
import com.ixdaria.obc.ui.component.panel.explorer.NodeEventAdapter;

class VMwareItemSelectionAdapter extends NodeEventAdapter {
    private final JVMwareBuSrcPanel vMwareBuSrcPanel;
    
    VMwareItemSelectionAdapter(JVMwareBuSrcPanel vMwareBuSrcPanel) {
        this.vMwareBuSrcPanel = vMwareBuSrcPanel;
    }
    
    /**
     * 
     * @param selectedNode The ExplorerTreeNode of the event.
     */
    public void onNodeEvent(ExplorerTreeNode selectedNode)
    {
        JVMwareBuSrcPanel.handleNodeEvent(vMwareBuSrcPanel, selectedNode);
    }
}
