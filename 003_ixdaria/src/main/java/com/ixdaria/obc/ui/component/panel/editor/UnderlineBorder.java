/*
 * Border with caller-given insets that draws one line in the encryption editor's customBorderColor
 * across the full width, then restores the colour and origin.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class UnderlineBorder extends EmptyBorder
{
  private final JOBMEncryptionEditor editor;

  UnderlineBorder(JOBMEncryptionEditor editor, int top, int left, int bottom, int right)
  {
    super(top, left, bottom, right);

    this.editor = editor;
  }

  public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height)
  {
    Color oldColor = graphics.getColor();
    graphics.setColor(editor.customBorderColor);

    graphics.translate(x, y);

    // The line is fixed at 10 pixels below the top whatever the insets; with width 200 it runs
    // from x 0 to x 199.
    graphics.drawLine(0, 10, width - 1, 10);

    graphics.translate(-x, -y);

    graphics.setColor(oldColor);
  }
}
