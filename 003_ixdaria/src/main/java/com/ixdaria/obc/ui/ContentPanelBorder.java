package com.ixdaria.obc.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class ContentPanelBorder extends EmptyBorder
{
  /**
   * So we can access the contentBorderColor.
   */
  private final JRegistrationWizard wizard;

  ContentPanelBorder(JRegistrationWizard wizard, int top, int left, int bottom, int right)
  {
    super(top, left, bottom, right);
    this.wizard = wizard;
  }

  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
    // Store current color
    Color cOld = g.getColor();

    // Set border color
    g.setColor(wizard.contentBorderColor);

    g.translate(x, y);
    // The -1 fits the one-pixel outline inside the component bounds.
    g.drawRect(0, 0, width - 1, height - 1);
    // Undoes the translation so the caller's origin is unchanged.
    g.translate(-x, -y);

    // Restore the old color
    g.setColor(cOld);
  }
}
