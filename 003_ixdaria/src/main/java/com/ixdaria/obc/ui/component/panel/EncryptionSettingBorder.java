/*
 * Border that keeps EmptyBorder's insets but paints a one-pixel rectangle around the area in the
 * owning encryption panel's line color.
 */
package com.ixdaria.obc.ui.component.panel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class EncryptionSettingBorder extends EmptyBorder
{
	private JOBMEncryptionSettingPanel jOBMEncryptionSettingPanel;
    
	EncryptionSettingBorder(JOBMEncryptionSettingPanel jOBMEncryptionSettingPanel, int top, int left, int bottom, int right) {
		super(top, left, bottom, right);
		this.jOBMEncryptionSettingPanel = jOBMEncryptionSettingPanel;
	}
    
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) 
    {
    	Color oldColor = g.getColor();
        // The color is read on every paint, so a new lineBorderColor on the panel shows at the
        // next repaint.
        g.setColor(jOBMEncryptionSettingPanel.lineBorderColor);
        
        g.translate(x, y);
        
        // Subtracting one keeps the right and bottom edges inside the area; for example, width 100
        // draws from x 0 to 99.
        g.drawRect(0, 0, width-1, height-1);
        
        g.translate(-x, -y);
        g.setColor(oldColor);
    }
}
