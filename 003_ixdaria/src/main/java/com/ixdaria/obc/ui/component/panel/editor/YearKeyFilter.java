/*
 * Key filter for the custom-year field: lets backspace, escape, delete and tab through, otherwise
 * beeps and consumes any non-digit, or any key once the field already holds four characters.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class YearKeyFilter extends KeyAdapter
{
  private final JOBMScheduleEditor editor;

  YearKeyFilter(JOBMScheduleEditor editor)
  {
    this.editor = editor;
  }

  public void keyTyped(KeyEvent event)
  {
    char c = event.getKeyChar();

    if ((c == 8) || (c == 27) || (c == 127) || (c == 9))
    {
      return;
    }

    if (!Character.isDigit(c) || (this.editor.jCustomYearTextField.getText().length() == 4))
    {
      this.editor.getToolkit().beep();
      event.consume();
    }
  }
}
