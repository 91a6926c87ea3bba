/*
 * Forwards mouse clicks on the list to JVMListExplorer.handleMouseClick, but only while the
 * explorer's enabled flag is set; any other click is dropped.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ListMouseClickHandler extends MouseAdapter
{
    private final JVMListExplorer explorer;

    ListMouseClickHandler(JVMListExplorer explorer)
    {
        super();
        this.explorer = explorer;
    }

    public void mouseClicked(MouseEvent evt)
    {
        if (explorer.enabled)
        {
            JVMListExplorer.handleMouseClick(explorer, evt);
        }
    }
}
