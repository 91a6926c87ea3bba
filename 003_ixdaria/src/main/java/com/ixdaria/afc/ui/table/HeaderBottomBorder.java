package com.ixdaria.afc.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class HeaderBottomBorder extends EmptyBorder
{
  private final JGradientTableHeader header;

  HeaderBottomBorder(JGradientTableHeader paramHeader, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super(paramInt1, paramInt2, paramInt3, paramInt4);
    header = paramHeader;
  }

  public void paintBorder(Component paramComponent, Graphics paramGraphics, int x, int y, int width, int height)
  {
    Color oldColor = paramGraphics.getColor();

    paramGraphics.setColor(header.borderColor);
    paramGraphics.translate(x, y);

    // A single horizontal line along the last pixel row of the border area, full width, in the
    // header's border colour. The colour and origin are restored afterwards.
    paramGraphics.drawLine(0, height - 1, width - 1, height - 1);

    paramGraphics.translate(-x, -y);
    paramGraphics.setColor(oldColor);
  }
}
