package com.ixdaria.afc.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Class to set mouse click event.
 */
class RadioPanelClickListener
extends MouseAdapter
{
    // ================================================
    // private instance data
    // ================================================
    /**
     * The radio panel to apply this listener on.
     */
    private final JIxdariaRadioButtonPanel panel;
    
    // ================================================
    // constructor
    // ================================================
    /**
     * Create an instance of this class.
     * 
     * @param panel The JIxdariaRadioButtonPanel object that this listener applied on.
     */
    RadioPanelClickListener(
            final JIxdariaRadioButtonPanel panel
    )
    {
        super();
        
        this.panel = panel;
    }
    
    // ================================================
    // public instance methods
    // ================================================
    /**
     * Selects the panel's radio button on a mouse click, if it is enabled.
     * 
     * @param event MouseEvent.
     */
    public void mouseClicked(
            final MouseEvent event
    )
    {
        // A click anywhere on the panel selects its radio button. It never deselects it, and a
        // disabled button ignores the click.
        if (panel.jRadioButton.isEnabled()) {
            panel.jRadioButton.setSelected(true);
        }
    }
}
