/*
 * On selection, treats the selected item as a BackupSkipResult and applies its value as the
 * retention policy, then clears the editor's detail selector, so each policy change resets the
 * detail choice.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import com.ixdaria.obc.BackupSkipResult;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RetentionSelectionListener implements ItemListener
{
  private final JOBMRetentionEditor editor;

  RetentionSelectionListener(JOBMRetentionEditor editor)
  {
    this.editor = editor;
  }

  public void itemStateChanged(ItemEvent event)
  {
    if (event.getStateChange() == ItemEvent.SELECTED)
    {
      this.editor.applyPolicy(((BackupSkipResult)event.getItem()).getValue());

      JOBMRetentionEditor.getDetailSelector(editor).setSelection((Object) null);
    }
  }
}
