/*
 * Border that keeps EmptyBorder's insets but draws a one-pixel rectangle in the filter panel's
 * line color.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class FilterPanelBorder extends EmptyBorder
{
	private JOBMFilterPanel jOBMFilterPanel;
    
	FilterPanelBorder(JOBMFilterPanel jOBMFilterPanel, int top, int left, int bottom, int right) {
		super(top, left, bottom, right);
		this.jOBMFilterPanel = jOBMFilterPanel;
	}
    
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) 
    {
    	Color oldColor = g.getColor();
        // The color is read on every paint, and the old color and origin are restored afterwards.
        g.setColor(jOBMFilterPanel.lineBorderColor);
        
        g.translate(x, y);
        
        // Subtracting one keeps the edges inside the area; for example, a height of 20 spans y 0
        // to 19.
        g.drawRect(0, 0, width-1, height-1);
        
        g.translate(-x, -y);
        g.setColor(oldColor);
    }
}
