/*
 * No-op NodeEventListener, so subclasses override only the callback they need.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

public abstract class NodeEventAdapter implements NodeEventListener
{
    public void onNodeEvent(ExplorerTreeNode node)
    {
    }

    public void onEvent()
    {
    }
}
