/*
 * Asks the retention editor to updateRetention only when an item becomes selected; deselection
 * events are ignored, so a switch between items updates once.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RetentionCountListener implements ItemListener
{
  private final JOBMRetentionEditor editor;

  RetentionCountListener(JOBMRetentionEditor editor)
  {
    this.editor = editor;
  }

  public void itemStateChanged(ItemEvent event)
  {
    if (event.getStateChange() == ItemEvent.SELECTED)
    {
      this.editor.updateRetention();
    }
  }
}
