/*
 * Draws a one-pixel outline around a JIxdariaTextField, using the field's borderColor when it is
 * enabled and its disabledBorderColor otherwise. EmptyBorder supplies the blank insets. Each side
 * is a separate line one pixel short of the corners, so the four corner pixels stay unpainted.
 * Both colours and the enabled state are read on every paint, so changes take effect at the next
 * paint.
 */
package com.ixdaria.afc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class TextFieldBorder
extends EmptyBorder
{
    // =======================================================================================
    // private properties
    // =======================================================================================
    private final JIxdariaTextField textField;
    
    // =======================================================================================
    // constructor
    // =======================================================================================
    
    TextFieldBorder(
            final JIxdariaTextField textField,
            final int top,
            final int left,
            final int bottom,
            final int right
            )
    {
        // These insets set the blank space reserved around the text, and the outline lands on the
        // outermost pixel of that space.
        super(top,
              left,
              bottom,
              right);
        
        this.textField = textField;
    }
    
    // =======================================================================================
    // public methods
    // =======================================================================================
    
    @Override
    public void paintBorder(
            final Component c,
            final Graphics g,
            final int x,
            final int y,
            final int width,
            final int height
            )
    {
        final Color oldColor = g.getColor();
        
        // The colour is picked fresh at each paint rather than stored, so enabling or disabling
        // the field needs no change here.
        if (textField.isEnabled()) {
            g.setColor(textField.borderColor);
        }
        else {
            g.setColor(textField.disabledBorderColor);
        }
        
        // top line
        g.drawLine(x + 1,
                   y,
                   x + width - 2,
                   y);
        
        // left line
        g.drawLine(x,
                   y + 1,
                   x,
                   y + height - 2);
        
        // bottom line
        g.drawLine(x + 1,
                   y + height - 1,
                   x + width - 2,
                   y + height - 1);
        
        // right line
        g.drawLine(x + width - 1,
                   y + 1,
                   x + width - 1,
                   y + height - 2);
        
        // Restoring the saved colour keeps later painting with this Graphics from taking on the
        // border colour.
        g.setColor(oldColor);
    }
}
