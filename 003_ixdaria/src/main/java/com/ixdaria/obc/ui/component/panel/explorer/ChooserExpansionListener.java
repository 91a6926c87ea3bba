/*
 * Relays tree expansion events to the static JTreeChooser.onTreeExpanded handler, passing along
 * the chooser it was built with so that handler knows which chooser to update.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

class ChooserExpansionListener implements TreeExpansionListener 
{
    private final JTreeChooser chooser;

    ChooserExpansionListener(JTreeChooser chooser)
    {
        this.chooser = chooser;
    }

    /**
     * Collapse events are ignored; only expansion reaches the chooser.
     */
    public void treeCollapsed(TreeExpansionEvent event) {}

    public void treeExpanded(TreeExpansionEvent event) {

        JTreeChooser.onTreeExpanded(chooser, event);
    }

}
