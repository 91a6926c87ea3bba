/*
 * Relays tree selection changes to the static JTreeChooser.onValueChanged handler, together with
 * the chooser given at construction, so one handler can serve several chooser instances.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class ChooserSelectionListener implements TreeSelectionListener
{
    private final JTreeChooser chooser;

    ChooserSelectionListener(JTreeChooser chooser)
    {
        this.chooser = chooser;
    }            
    
    public void valueChanged(TreeSelectionEvent event)
    {
        JTreeChooser.onValueChanged(chooser, event);
    }
}
