/*
 * When an item becomes selected and the server editor's eventsEnabled flag is set, calls
 * JServerEditor.handleSelectionChange; deselections are ignored and no event data is passed.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ServerSelectionListener implements ItemListener
{
  private final JServerEditor editor;

  ServerSelectionListener(JServerEditor editor)
  {
    this.editor = editor;
  }

  public void itemStateChanged(ItemEvent event)
  {
    if (event.getStateChange() == ItemEvent.SELECTED)
    {
      if (this.editor.eventsEnabled)
      {
        JServerEditor.handleSelectionChange(this.editor);
      }
    }
  }
}
