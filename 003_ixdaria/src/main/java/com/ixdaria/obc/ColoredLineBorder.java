/*
 * A Swing LineBorder whose colour can be changed after construction by writing the inherited
 * protected lineColor field; the constructors pass colour, thickness and rounding straight to
 * LineBorder.
 */
package com.ixdaria.obc;

import java.awt.Color;

import javax.swing.border.LineBorder;

public class ColoredLineBorder extends LineBorder
{
    public ColoredLineBorder(Color c)
        {
                super(c);
        }

        public ColoredLineBorder(Color c, int t)
        {
                super(c, t);
        }

        public ColoredLineBorder(Color c, int t, boolean round)
        {
                super(c, t, round);
        }

        public void setLineColor(Color color)
        {
                lineColor = color;
        }
}
