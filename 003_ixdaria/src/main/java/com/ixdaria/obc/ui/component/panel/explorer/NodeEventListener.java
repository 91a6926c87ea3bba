/*
 * Callbacks for an event about one tree node and for an event with no node.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.util.EventListener;

public interface NodeEventListener extends EventListener
{
    public void onNodeEvent(ExplorerTreeNode node);

    public void onEvent();
}
