/*
 * Draws a one-pixel rectangle outline in the scroll pane's borderColor around the edge of the area
 * given to the border. The insets handed to EmptyBorder are kept as blank space. Unlike the
 * line-by-line borders, drawRect closes the corners, so all four corner pixels are painted.
 */
package com.ixdaria.afc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class ScrollPaneBorder
extends EmptyBorder
{
    // =======================================================================================
    // private properties
    // =======================================================================================
    private final JIxdariaScrollPane pane;
    
    // =======================================================================================
    // constructor
    // =======================================================================================
    
    ScrollPaneBorder(
            final JIxdariaScrollPane pane,
            final int top,
            final int left,
            final int bottom,
            final int right
            )
    {
        super(top,
              left,
              bottom,
              right);
        
        this.pane = pane;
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
        
        g.setColor(pane.borderColor);
        
        // rectangle outline
        g.translate(x,
                    y);
        // drawRect covers width + 1 by height + 1 pixels, so width - 1 and height - 1 keep the
        // outline on the last column and row. For a width of 50, the outline spans x 0 to x 49.
        g.drawRect(0,
                   0,
                   width - 1,
                   height - 1);
        // The translation is undone because later painting uses this same Graphics.
        g.translate(-x,
                    -y);
        
        g.setColor(oldColor);
    }
}
