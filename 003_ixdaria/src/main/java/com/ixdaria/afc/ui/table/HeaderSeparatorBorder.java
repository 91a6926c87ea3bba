/*
 * Pads a header cell like an EmptyBorder and paints a short vertical separator at its left edge,
 * in the renderer's separatorColor.
 */
package com.ixdaria.afc.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class HeaderSeparatorBorder extends EmptyBorder
{
  private final IxdariaTableHeaderRenderer renderer;

  HeaderSeparatorBorder(IxdariaTableHeaderRenderer renderer, int top, int left, int bottom, int right)
  {
    super(top, left, bottom, right);
    this.renderer = renderer;
  }

  public void paintBorder(Component component, Graphics g, int x, int y, int width, int height)
  {
    Color oldColor = g.getColor();
    
    g.setColor(renderer.separatorColor);
    
    g.translate(x, y);
    // The line is inset one pixel at the top and two at the bottom: with a height of 20 it covers
    // y=1 through y=17.
    g.drawLine(0, 1, 0, height - 3);
    g.translate(-x, -y);
    
    g.setColor(oldColor);
  }
}
