/*
 * Empty border that draws a one-pixel focus outline in the renderer's focusedBorderColor, and only
 * while the renderer's focusEnabled flag is set. Its insets still reserve space when painting is
 * skipped, so cell layout does not shift as focus changes. For label components the outline
 * shrinks to the text width plus the left and right insets.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

class FocusedBorder extends EmptyBorder
{
    private final ExplorerTreeCellRenderer renderer;

    FocusedBorder(ExplorerTreeCellRenderer renderer, int top, int left, int bottom, int right)
    {
        super(top, left, bottom, right);
        this.renderer = renderer;
    }
    
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        if(!renderer.focusEnabled) return;
    
        if(c instanceof JLabel)
        {
            String labelStr = ((JLabel)c).getText();
            FontMetrics fm = g.getFontMetrics(c.getFont());
    
            // Example: text 40 pixels wide with insets of 2 and 2 gives 44, so a 100-pixel cell
            // gets a 44-pixel outline; text wider than the cell keeps the full width.
            int strWidthPort = fm.stringWidth(labelStr) + left + right;
    
            width = strWidthPort < width?strWidthPort:width;
        }
        // The graphics context is shared with later painting, so its color and origin are restored
        // after drawing.
        Color saveColor = g.getColor();
        g.translate(x, y);
        // Each side stops one pixel short of the ends, leaving the four corner pixels unpainted.
        g.setColor(renderer.focusedBorderColor);
    
        //top
        g.drawLine(1, 0, width-2, 0);
    
        //left
        g.drawLine(0, 1, 0, height-2);
    
        //bottom
        g.drawLine(1,height-1, width-2, height-1);
    
        //right
        g.drawLine(width-1, 1, width-1, height-2);
    
        g.translate(-x, -y);
        g.setColor(saveColor);
        }
}
