/*
 * Sends every mouse press on the tree to JTreeExplorer.handleMouseClick, acting on press rather
 * than on a full click.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TreeMousePressHandler extends MouseAdapter
{
    private final JTreeExplorer explorer;

    TreeMousePressHandler(JTreeExplorer explorer)
    {
        super();
        this.explorer = explorer;
    }

    public void mousePressed(MouseEvent evt)
    {
        JTreeExplorer.handleMouseClick(explorer, evt);
    }
}
