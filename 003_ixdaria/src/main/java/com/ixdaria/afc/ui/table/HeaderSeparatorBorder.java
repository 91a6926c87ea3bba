package com.ixdaria.afc.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class HeaderSeparatorBorder extends EmptyBorder
{
  private final IxdariaTableHeaderRenderer renderer;

  HeaderSeparatorBorder(IxdariaTableHeaderRenderer paramRenderer, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super(paramInt1, paramInt2, paramInt3, paramInt4);
    renderer = paramRenderer;
  }

  public void paintBorder(Component paramComponent, Graphics paramGraphics, int x, int y, int width, int height)
  {
    Color oldColor = paramGraphics.getColor();
    
    paramGraphics.setColor(renderer.separatorColor);
    
    paramGraphics.translate(x, y);
    // Runs from y=1 to height-3, leaving one pixel free at the top and two at the bottom; for
    // height 20 it spans rows 1 to 17.
    paramGraphics.drawLine(0, 1, 0, height - 3);
    paramGraphics.translate(-x, -y);
    
    paramGraphics.setColor(oldColor);
  }
}
