/*
 * Item listener that passes every item state change, together with its editor, to the static
 * JACBEncryptionEditor.handleModeChange without filtering.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EncryptionModeListener implements ItemListener
{
  private final JACBEncryptionEditor editor;

  EncryptionModeListener(JACBEncryptionEditor editor)
  {
    this.editor = editor;
  }

  public void itemStateChanged(ItemEvent event)
  {
    JACBEncryptionEditor.handleModeChange(this.editor, event);
  }
}
