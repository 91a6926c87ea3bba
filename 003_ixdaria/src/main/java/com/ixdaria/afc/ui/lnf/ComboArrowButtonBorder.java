/*
 * Paints the border of the combo box arrow button from that button's model state and color fields.
 * Unlike the plain arrow border, the outer ring keeps only its left and right edges. Those edges
 * start one pixel below the top and end one above the bottom, so the top and bottom rows and the
 * corners stay unpainted.
 */
package com.ixdaria.afc.ui.lnf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class ComboArrowButtonBorder extends
    EmptyBorder
{
    private final IxdariaComboBoxUI.IxdariaComboBoxArrowButton comboArrowButton;

    ComboArrowButtonBorder(IxdariaComboBoxUI.IxdariaComboBoxArrowButton button, int top, int left,
        int bottom, int right)
    {
        super(top, left, bottom, right);

        this.comboArrowButton = button;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width,
        int height)
    {
        Color color = g.getColor();

        boolean enabled = this.comboArrowButton.getModel().isEnabled();

        boolean rollover = this.comboArrowButton.getModel().isRollover();

        boolean pressed = this.comboArrowButton.getModel().isPressed();

        g.translate(x, y);

        if (enabled)
        {
            g.setColor(this.comboArrowButton.borderColor);
        }
        else
        {
            g.setColor(this.comboArrowButton.disabledBorderColor);
        }

        g.drawLine(0, 1, 0, height - 2); // left
        g.drawLine(width - 1, 1, width - 1, height - 2); // right

        // The inner rectangle takes the rollover color only when the button is enabled, hovered
        // and not pressed, so a pressed button shows the normal inner color.
        if (enabled && rollover && !pressed)
        {
            g.setColor(this.comboArrowButton.rolloverInnerBorderColor);
        }
        else
        {
            g.setColor(this.comboArrowButton.innerBorderColor);
        }

        g.drawRect(1, 1, width - 3, height - 3);

        g.translate(-x, -y);
        g.setColor(color);
    }

}
