/*
 * Calls the schedule editor's updateWeekSelection for selection events only, and only while its
 * listenersActive flag is set; all other events are ignored.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ScheduleWeekListener implements ItemListener
{
  private final JOBMScheduleEditor editor;

  ScheduleWeekListener(JOBMScheduleEditor editor)
  {
    this.editor = editor;
  }

  public void itemStateChanged(ItemEvent event)
  {
    if (this.editor.listenersActive)
    {
      if (event.getStateChange() == ItemEvent.SELECTED)
      {
        this.editor.updateWeekSelection();
      }
    }
  }
}
