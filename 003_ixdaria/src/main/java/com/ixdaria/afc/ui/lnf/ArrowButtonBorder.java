/*
 * Paints a two-ring border for an IxdariaArrowButton from the button's model state and color
 * fields, read on each paint. The outer ring shows enabled versus disabled. The inner ring, one
 * pixel inside, takes the rollover color only while the button is hovered and not pressed.
 */
package com.ixdaria.afc.ui.lnf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class ArrowButtonBorder extends
    EmptyBorder
{

    private final IxdariaArrowButton arrowButton;

    ArrowButtonBorder(IxdariaArrowButton button, int top, int left,
        int bottom, int right)
    {
        super(top, left, bottom, right);
        this.arrowButton = button;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width,
        int height)
    {
        Color color = g.getColor();

        boolean enabled = this.arrowButton.getModel().isEnabled();

        boolean rollover = this.arrowButton.getModel().isRollover();

        boolean pressed = this.arrowButton.getModel().isPressed();

        g.translate(x, y);

        if (enabled)
        {
            g.setColor(this.arrowButton.borderColor);
        }
        else
        {
            g.setColor(this.arrowButton.disabledBorderColor);
        }

        // For a 19 by 19 area this ring covers pixels 0 to 18, and the inner ring below covers 1
        // to 17.
        g.drawRect(0, 0, width - 1, height - 1);

        if (enabled && rollover && !pressed)
        {
            g.setColor(this.arrowButton.rolloverInnerBorderColor);
        }
        else
        {
            g.setColor(this.arrowButton.innerBorderColor);
        }

        g.drawRect(1, 1, width - 3, height - 3);

        g.translate(-x, -y);
        g.setColor(color);
    }

}
