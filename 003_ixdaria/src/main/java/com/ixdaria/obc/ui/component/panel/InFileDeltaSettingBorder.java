/*
 * Border that keeps EmptyBorder's insets but paints a one-pixel rectangle in the in-file delta
 * panel's line color.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class InFileDeltaSettingBorder extends EmptyBorder
{
	private JOBMInFileDeltaSettingPanel jOBMInFileDeltaSettingPanel;
    
	InFileDeltaSettingBorder(JOBMInFileDeltaSettingPanel jOBMInFileDeltaSettingPanel, int top, int left, int bottom, int right) {
		super(top, left, bottom, right);
		this.jOBMInFileDeltaSettingPanel = jOBMInFileDeltaSettingPanel;
	}
    
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) 
    {
    	Color oldColor = g.getColor();
        // The color is read on every paint, so a change to lineBorderColor shows at the next
        // repaint.
        g.setColor(jOBMInFileDeltaSettingPanel.lineBorderColor);
        
        g.translate(x, y);
        
        // Subtracting one keeps the right and bottom edges inside the area; for example, width 50
        // draws from x 0 to 49.
        g.drawRect(0, 0, width-1, height-1);
        
        g.translate(-x, -y);
        g.setColor(oldColor);
    }
}
