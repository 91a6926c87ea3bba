/*
 * Plain text document that drops a whole insertion, with one beep, if any character in it is not a
 * digit; pasting "12a" inserts nothing, while "123" reaches PlainDocument unchanged.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class DigitsOnlyDocument extends PlainDocument
{
  private final JOBMRetentionEditor editor;

  DigitsOnlyDocument(JOBMRetentionEditor editor)
  {
    this.editor = editor;
  }

  public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
  {
    for (int i = 0; i < text.length(); i++)
    {
      if (!Character.isDigit(text.charAt(i)))
      {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
    }

    super.insertString(offset, text, attributes);
  }
}
