package com.ixdaria.obc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class CtrlBottomPanelBorder extends EmptyBorder
{
  /**
   * So we can access the frames ctrlBottomPanelBorderColor.
   */
  private final JMainFrame frame;

  CtrlBottomPanelBorder(JMainFrame frame, int top, int left, int bottom, int right)
  {
    super(top, left, bottom, right);
    this.frame = frame;
  }

  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
    // Store current color
    Color cOld = g.getColor();

    // Set border color
    g.setColor(frame.ctrlBottomPanelBorderColor);

    g.translate(x, y);
    // drawRect draws one pixel beyond its size, so width - 1 keeps the right edge visible.
    g.drawRect(0, 0, width - 1, height - 1);
    // Restores the origin so later painting with this Graphics is not shifted.
    g.translate(-x, -y);

    // Restore the old color
    g.setColor(cOld);
  }
}
