/*
 * Item listener that passes every item state change, together with its editor, to the static
 * JOBMEncryptionEditor.handleKeyChange without filtering.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EncryptionKeyListener implements ItemListener
{
  private final JOBMEncryptionEditor editor;

  EncryptionKeyListener(JOBMEncryptionEditor editor)
  {
    this.editor = editor;
  }

  public void itemStateChanged(ItemEvent event)
  {
    JOBMEncryptionEditor.handleKeyChange(this.editor, event);
  }
}
