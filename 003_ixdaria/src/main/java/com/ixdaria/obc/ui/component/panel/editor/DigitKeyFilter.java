/*
 * Key filter that lets digits and four control keys through on keyTyped; any other typed character
 * beeps and is consumed.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DigitKeyFilter extends KeyAdapter
{
  private final JOBMScheduleEditor editor;

  DigitKeyFilter(JOBMScheduleEditor editor)
  {
    this.editor = editor;
  }

  public void keyTyped(KeyEvent event)
  {
    char c = event.getKeyChar();

    // Backspace, escape, delete and tab pass unchanged so editing and focus keys keep working.
    if ((c == 8) || (c == 27) || (c == 127) || (c == 9))
    {
      return;
    }

    if (!Character.isDigit(c))
    {
      this.editor.getToolkit().beep();
      event.consume();
    }
  }
}
