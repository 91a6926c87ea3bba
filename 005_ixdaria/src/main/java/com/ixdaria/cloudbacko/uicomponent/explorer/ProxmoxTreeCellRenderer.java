/*
 * Tree renderer that treats nodes holding a ProxmoxNodeInfo as synthetic and takes each node's
 * tooltip from its PveNode user object, giving null for a null node or any other user object.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.pve.PveNode;

public class ProxmoxTreeCellRenderer
    extends ExplorerTreeCellRenderer
{

    protected ProxmoxTreeCellRenderer()
    {
        super();
    }

    @Override
    protected boolean isSyntheticNode(ExplorerNode node)
    {
        Object userObj = node != null ? node.getUserObject() : null;
        return userObj != null && userObj instanceof ProxmoxNodeInfo;
    }

    @Override
    protected String getNodeToolTip(ExplorerNode n)
    {
        if (n == null || !(n.getUserObject() instanceof PveNode)) return null;
        return ((PveNode) n.getUserObject()).getToolTip();
    }

}
