package com.ixdaria.obc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class LogonInfoPanelBorder extends EmptyBorder
{
  /**
   * So we can access the frames logonInfoPanelBorderColor.
   */
  private final JLoginFrame frame;

  LogonInfoPanelBorder(JLoginFrame frame, int top, int left, int bottom, int right)
  {
    super(top, left, bottom, right);
    this.frame = frame;
  }

  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
    // Store current color
    Color cOld = g.getColor();

    // Set border color
    g.setColor(frame.logonInfoPanelBorderColor);

    g.translate(x, y);
    // drawRect covers width+1 by height+1 pixels, so the -1 keeps a 100x20 border inside exactly
    // 100x20.
    g.drawRect(0, 0, width - 1, height - 1);
    // Undoes the translation so the caller's graphics origin is unchanged after painting.
    g.translate(-x, -y);

    // Restore the old color
    g.setColor(cOld);
  }
}
