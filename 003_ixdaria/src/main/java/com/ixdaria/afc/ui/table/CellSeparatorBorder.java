/*
 * Pads a table cell like an EmptyBorder and paints a one-pixel vertical separator at its left
 * edge, in the renderer's current separatorColor.
 */
package com.ixdaria.afc.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class CellSeparatorBorder extends EmptyBorder
{
  private final IxdariaTableCellRenderer renderer;

  CellSeparatorBorder(IxdariaTableCellRenderer renderer, int top, int left, int bottom, int right)
  {
    super(top, left, bottom, right);
    this.renderer = renderer;
  }

  public void paintBorder(Component component, Graphics g, int x, int y, int width, int height)
  {
    Color oldColor = g.getColor();

    g.setColor(renderer.separatorColor);

    g.translate(x, y);
    // The line runs at x=0 from the top down to height-1, the last pixel row. The translate pair
    // keeps the coordinates relative to the border's origin.
    g.drawLine(0, 0, 0, height - 1);
    g.translate(-x, -y);

    g.setColor(oldColor);
  }
}
