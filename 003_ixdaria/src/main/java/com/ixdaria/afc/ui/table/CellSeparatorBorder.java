package com.ixdaria.afc.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class CellSeparatorBorder extends EmptyBorder
{
  private final IxdariaTableCellRenderer renderer;

  CellSeparatorBorder(IxdariaTableCellRenderer paramRenderer, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super(paramInt1, paramInt2, paramInt3, paramInt4);
    renderer = paramRenderer;
  }

  /**
   * Draws one vertical line in the renderer's separator colour down the left edge; the insets only
   * reserve space and are never painted.
   */
  public void paintBorder(Component paramComponent, Graphics paramGraphics, int x, int y, int width, int height)
  {
    Color oldColor = paramGraphics.getColor();

    paramGraphics.setColor(renderer.separatorColor);

    paramGraphics.translate(x, y);
    paramGraphics.drawLine(0, 0, 0, height - 1);
    paramGraphics.translate(-x, -y);

    paramGraphics.setColor(oldColor);
  }
}
