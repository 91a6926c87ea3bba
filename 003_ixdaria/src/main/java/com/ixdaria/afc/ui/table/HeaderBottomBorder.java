/*
 * Pads a table header like an EmptyBorder and paints a single horizontal line along its bottom
 * pixel row, in the header's borderColor.
 */
package com.ixdaria.afc.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class HeaderBottomBorder extends EmptyBorder
{
  private final JGradientTableHeader header;

  HeaderBottomBorder(JGradientTableHeader header, int top, int left, int bottom, int right)
  {
    super(top, left, bottom, right);
    this.header = header;
  }

  public void paintBorder(Component component, Graphics g, int x, int y, int width, int height)
  {
    Color oldColor = g.getColor();

    g.setColor(header.borderColor);
    g.translate(x, y);

    // For a height of 20 the line sits at y=19 and spans x=0 to width-1.
    g.drawLine(0, height - 1, width - 1, height - 1);

    g.translate(-x, -y);
    g.setColor(oldColor);
  }
}
