package com.ixdaria.afc.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Stops the bar's animation when the user asks to close the window. Windows closed by dispose
 * alone send windowClosed, not windowClosing.
 */
class AnimatedProgressWindowListener
extends WindowAdapter
{
    // ================================================
    // FINAL INSTANCE DATA
    // ================================================
    /**
     * The {@link JAnimatedProgressBar} whose animation is stopped when the window closes.
     */
    final JAnimatedProgressBar bar;
    
    // ================================================
    // CONSTRUCTOR
    // ================================================
    /**
     * Creates the listener.
     * 
     * @param bar {@link JAnimatedProgressBar}
     */
    AnimatedProgressWindowListener(final JAnimatedProgressBar bar)
    {
        super();
        this.bar = bar;
    }
    
    // ================================================
    // METHODS
    // ================================================
    @Override
    public void windowClosing(WindowEvent e)
    {
        // Stops the animation when the user closes the window.
        this.bar.setAnimating(false);
    }
}
