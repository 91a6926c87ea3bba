/*
 * Passes each item event to JServerEditor.handleStateChange as true when selected and false
 * otherwise; unlike the other server listeners it never checks eventsEnabled.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ServerStateListener implements ItemListener
{
  private final JServerEditor editor;

  ServerStateListener(JServerEditor editor)
  {
    this.editor = editor;
  }

  public void itemStateChanged(ItemEvent event)
  {
    if (event.getStateChange() == ItemEvent.SELECTED)
    {
      JServerEditor.handleStateChange(this.editor, true);
    }
    else
    {
      JServerEditor.handleStateChange(this.editor, false);
    }
  }
}
