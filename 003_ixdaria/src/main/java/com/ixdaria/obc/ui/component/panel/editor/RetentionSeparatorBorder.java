/*
 * Border that reserves 9 pixels at the bottom and draws one separator line there in the editor's
 * separatorColor, restoring the colour and origin afterwards.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EmptyBorder;

class RetentionSeparatorBorder extends EmptyBorder
{
  private final JOBMRetentionEditor editor;

  public RetentionSeparatorBorder(JOBMRetentionEditor editor)
  {
    super(0, 0, 9, 0);

    this.editor = editor;
  }

  public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height)
  {
    Color oldColor = graphics.getColor();
    graphics.setColor(editor.separatorColor);

    graphics.translate(x, y);

    // The line sits 5 pixels above the bottom edge within the reserved 9; for height 40 it is
    // drawn at y 35 from x 0 to width minus 1.
    graphics.drawLine(0, height - 5, width - 1, height - 5);

    graphics.translate(-x, -y);

    graphics.setColor(oldColor);
  }
}
