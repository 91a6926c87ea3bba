/*
 * Empty border that, while the renderer's showFocusedBorder flag is on, draws a one-pixel focus
 * outline in the renderer's focusedBorderColor; for labels the outline is narrowed to the text
 * width plus the left and right insets.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

class FocusedLabelBorder extends EmptyBorder
{
    private final ChooserTreeCellRenderer renderer;

    FocusedLabelBorder(ChooserTreeCellRenderer renderer, int top, int left, int bottom, int right)
    {
        super(top, left, bottom, right);
        this.renderer = renderer;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        if (!renderer.showFocusedBorder) return;

        if (c instanceof JLabel)
        {
            // With insets of 2 and 2 and text 40 pixels wide, labelWidth is 44, so a cell 120 wide
            // is outlined only 44 wide.
            int labelWidth = left + g.getFontMetrics(c.getFont()).stringWidth(((JLabel)c).getText()) + right;
            width = (labelWidth < width) ? labelWidth : width;
        }

        Color oldColor = g.getColor();
        g.translate(x, y);
        g.setColor(renderer.focusedBorderColor);
        // Each side stops one pixel short of the corners; the translation and color are restored
        // afterwards so later painting is not shifted or tinted.
        g.drawLine(1, 0, width - 2, 0); // top
        g.drawLine(0, 1, 0, height - 2); // left
        g.drawLine(1, height - 1, width - 2, height - 1); // bottom
        g.drawLine(width - 1, 1, width - 1, height - 2); // right
        g.translate(-x, -y);
        g.setColor(oldColor);
    }
}
