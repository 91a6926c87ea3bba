/*
 * Draws a one-pixel outline in the progress bar's borderColor and keeps the blank insets handed to
 * EmptyBorder. Each side is a separate line that stops one pixel short of both corners, so the
 * four corner pixels stay unpainted. For example, with x 0 and width 10 the top line runs from x 1
 * to x 8, which leaves pixels 0 and 9 of that row empty. The Graphics colour is saved first and
 * restored at the end.
 */
package com.ixdaria.afc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class ProgressBarBorder
extends EmptyBorder
{
    // =======================================================================================
    // private properties
    // =======================================================================================
    private final JIxdariaProgressBar bar;
    
    // =======================================================================================
    // constructor
    // =======================================================================================
    
    ProgressBarBorder(
            final JIxdariaProgressBar bar,
            final int top,
            final int left,
            final int bottom,
            final int right
            )
    {
        // These insets set the space Swing reserves for the border. The outline sits on its
        // outermost pixel ring, and it stays inside that space only when each inset is at least
        // one.
        super(top,
              left,
              bottom,
              right);
        
        this.bar = bar;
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
        
        // The colour is read on every paint, so a new borderColor shows at the next repaint.
        g.setColor(bar.borderColor);
        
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
        
        g.setColor(oldColor);
    }
}
