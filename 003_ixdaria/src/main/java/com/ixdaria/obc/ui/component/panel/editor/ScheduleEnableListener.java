/*
 * While the schedule editor's listenersActive flag is set, maps each item event to
 * updateEnabledState: true on selection, false otherwise; with the flag cleared every event is
 * dropped.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ScheduleEnableListener implements ItemListener
{
  private final JOBMScheduleEditor editor;

  ScheduleEnableListener(JOBMScheduleEditor editor)
  {
    this.editor = editor;
  }

  public void itemStateChanged(ItemEvent event)
  {
    if (this.editor.listenersActive)
    {
      if (event.getStateChange() == ItemEvent.SELECTED)
      {
        this.editor.updateEnabledState(true);
      }
      else
      {
        this.editor.updateEnabledState(false);
      }
    }
  }
}
