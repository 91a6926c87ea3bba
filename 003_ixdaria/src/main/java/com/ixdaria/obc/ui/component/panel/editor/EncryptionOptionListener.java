/*
 * Item listener that passes every item state change, together with its editor, to the static
 * JOBMEncryptionEditor.handleOptionChange without filtering.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EncryptionOptionListener implements ItemListener
{
  private final JOBMEncryptionEditor editor;

  EncryptionOptionListener(JOBMEncryptionEditor editor)
  {
    this.editor = editor;
  }

  public void itemStateChanged(ItemEvent event)
  {
    JOBMEncryptionEditor.handleOptionChange(this.editor, event);
  }
}
