/*
 * Paints the split pane divider as a flat fill in the parent UI's dividerColor, read on each
 * paint. The base paint is not called, so this method draws nothing else.
 */
package com.ixdaria.afc.ui.lnf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

class IxdariaSplitPaneDivider extends
    BasicSplitPaneDivider
{
    private final IxdariaSplitPaneUI splitPaneUI;

    IxdariaSplitPaneDivider(IxdariaSplitPaneUI parentUI, BasicSplitPaneUI spui)
    {
        super(spui);
        this.splitPaneUI = parentUI;
    }

    @Override
    public void paint(Graphics g)
    {
        Dimension size = this.getSize();
        Color color = g.getColor();
        g.setColor(this.splitPaneUI.dividerColor);
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(color);
    }

}
