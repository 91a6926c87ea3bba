package com.ixdaria.obc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class HeaderCtrlPanelBorder extends EmptyBorder
{
  /**
   * So we can access the frames headerCtrlPanelBorderColor.
   */
  private final JMainFrame frame;

  HeaderCtrlPanelBorder(JMainFrame frame, int top, int left, int bottom, int right)
  {
    super(top, left, bottom, right);
    this.frame = frame;
  }

  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
    // Store current color
    Color cOld = g.getColor();

    // Set border color
    g.setColor(frame.headerCtrlPanelBorderColor);

    g.translate(x, y);
    // The -1 keeps the outline inside the component, since drawRect spans one extra pixel each
    // way.
    g.drawRect(0, 0, width - 1, height - 1);
    // Translating back restores the origin the caller expects; the color is restored next.
    g.translate(-x, -y);

    // Restore the old color
    g.setColor(cOld);
  }
}
