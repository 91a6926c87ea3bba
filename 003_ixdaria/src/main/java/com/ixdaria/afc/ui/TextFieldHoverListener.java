package com.ixdaria.afc.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Class to handle mouse enter and exit events on a JIxdariaTextField.
 */
class TextFieldHoverListener
extends MouseAdapter
{
    // ================================================
    // private instance data
    // ================================================
    /**
     * The JIxdariaTextField that this TextFieldHoverListener will run on.
     */
    private final JIxdariaTextField textField;
    
    // ================================================
    // constructor
    // ================================================
    /**
     * To create an instance of this class.
     * 
     * @param textField The JIxdariaTextField that this TextFieldHoverListener will run on.
     */
    TextFieldHoverListener(
            final JIxdariaTextField textField
    )
    {
        super();
        
        this.textField = textField;
    }
    
    // ================================================
    // public instance methods.
    // ================================================
    /**
     * To handle the mouse enter event.
     */
    public void mouseEntered(
            final MouseEvent event
    )
    {
        // A disabled field ignores hover. If it is disabled while hovered, mouseOver stays true
        // until an exit happens while it is enabled again.
        if (textField.isEnabled()) {
            textField.mouseOver = true;
            // Repaint so the field's look reflects the new mouseOver state.
            textField.repaint();
        }
    }
    
    /**
     * To handle the mouse exit event.
     */
    public void mouseExited(
            final MouseEvent event
    )
    {
        if (textField.isEnabled()) {
            textField.mouseOver = false;
            textField.repaint();
        }
    }
}
