/*
 * Tracks hover and press state for a JHoverButton by writing its hovered and pressed fields and
 * calling updateUI after each change. Every handler returns at once while the hover effect is off
 * or the button is disabled. A release fires the button's click only if the pointer is still over
 * the button.
 */
package com.ixdaria.afc.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverButtonMouseListener
extends MouseAdapter
{
    private final JHoverButton button;
    
    HoverButtonMouseListener(final JHoverButton button)
    {
        super();
        
        this.button = button;
    }
    
    @Override
    public void mouseEntered(MouseEvent e)
    {
        if (!button.isHoverEffectEnabled() || !button.isEnabled()) return;
        
        button.hovered = true;
        button.updateUI();
    }
    
    @Override
    public void mouseExited(MouseEvent e)
    {
        if (!button.isHoverEffectEnabled() || !button.isEnabled()) return;
        
        button.hovered = false;
        button.updateUI();
    }
    
    @Override
    public void mousePressed(MouseEvent e)
    {
        if (!button.isHoverEffectEnabled() || !button.isEnabled()) return;
        
        button.pressed = true;
        // Pressing also sets hovered, so a release fires a click even when no enter event arrived
        // first.
        button.hovered = true;
        button.updateUI();
    }
    
    @Override
    public void mouseReleased(MouseEvent e)
    {
        if (!button.isHoverEffectEnabled() || !button.isEnabled()) return;
        
        button.pressed = false;
        button.updateUI();
        
        // only count as a click when released over the button
        if (button.hovered) button.fireClick(e);
    }
}
