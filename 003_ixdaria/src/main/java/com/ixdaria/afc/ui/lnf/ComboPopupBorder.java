/*
 * Draws a one-pixel rectangle around the combo popup in the combo box UI's popupBorderColor. The
 * color is looked up through the popup on every paint, so a changed color shows on the next
 * repaint. Both inset methods report the insets given to the constructor.
 */
package com.ixdaria.afc.ui.lnf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

class ComboPopupBorder extends
    EmptyBorder
{

    private final IxdariaComboBoxUI.IxdariaComboPopup comboPopup;

    ComboPopupBorder(IxdariaComboBoxUI.IxdariaComboPopup popup2, int top, int left,
        int bottom, int right)
    {
        super(top, left, bottom, right);
        this.comboPopup = popup2;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width,
        int height)
    {
        g.translate(x, y);
        Color color = g.getColor();
        g.setColor(IxdariaComboBoxUI.IxdariaComboPopup.getComboBoxUI(this.comboPopup).popupBorderColor);
        g.drawRect(0, 0, width - 1, height - 1);
        g.setColor(color);
        g.translate(-x, -y);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets)
    {
        // Fills and returns the caller's Insets object instead of allocating a new one.
        insets.left = this.left;
        insets.top = this.top;
        insets.right = this.right;
        insets.bottom = this.bottom;
        return insets;
    }

    @Override
    public Insets getBorderInsets()
    {
        // Returns a fresh object on each call, so callers can change it without affecting this
        // border.
        return new Insets(this.top, this.left, this.bottom, this.right);
    }

}
