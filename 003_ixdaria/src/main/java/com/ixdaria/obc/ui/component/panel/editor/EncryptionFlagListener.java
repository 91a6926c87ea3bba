/*
 * Item listener that passes every item state change, together with its editor, to the static
 * JACBEncryptionEditor.handleFlagChange without filtering.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EncryptionFlagListener implements ItemListener
{
  private final JACBEncryptionEditor editor;

  EncryptionFlagListener(JACBEncryptionEditor editor)
  {
    this.editor = editor;
  }

  public void itemStateChanged(ItemEvent event)
  {
    JACBEncryptionEditor.handleFlagChange(this.editor, event);
  }
}
