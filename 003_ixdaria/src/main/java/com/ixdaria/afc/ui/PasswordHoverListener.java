package com.ixdaria.afc.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Class used to forward mouse enter and exit events to a password field.
 */
class PasswordHoverListener
extends MouseAdapter
{
    // ================================================
    // private instance data
    // ================================================
    /**
     * The password field that receives the mouse enter and exit events.
     */
    private final JIxdariaPasswordField passwordField;
    
    // ================================================
    // constructor
    // ================================================
    /**
     * Create an instance of this class.
     * 
     * @param passwordField The JIxdariaPasswordField that this listener will apply on.
     */
    PasswordHoverListener(
            final JIxdariaPasswordField passwordField
    )
    {
        super();
        
        // One listener per field. It only forwards events and keeps no hover state itself.
        this.passwordField = passwordField;
    }
    
    // ================================================
    // public instance method
    // ================================================
    /**
     * Performed when the mouse pointer enters the password field.
     * 
     * @param e MouseEvent.
     */
    @Override
    public void mouseEntered(
            final MouseEvent e
    )
    {
        // Forwards the event unchanged. Whether anything changes on hover is decided by the
        // field's handleMouseEntered.
        passwordField.handleMouseEntered(e);
    }
    
    /**
     * Performed when the mouse pointer exits the password field.
     * 
     * @param e MouseEvent.
     */
    @Override
    public void mouseExited(
            final MouseEvent e
            )
    {
        // Forwards the event unchanged to the field's handleMouseExited.
        passwordField.handleMouseExited(e);
    }
}
