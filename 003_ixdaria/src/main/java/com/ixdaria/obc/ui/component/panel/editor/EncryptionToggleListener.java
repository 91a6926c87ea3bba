/*
 * Item listener that passes every item state change, together with its editor, to the static
 * JOBMEncryptionEditor.handleToggle without filtering.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EncryptionToggleListener implements ItemListener
{
  private final JOBMEncryptionEditor editor;

  EncryptionToggleListener(JOBMEncryptionEditor editor)
  {
    this.editor = editor;
  }

  public void itemStateChanged(ItemEvent event)
  {
    JOBMEncryptionEditor.handleToggle(this.editor, event);
  }
}
