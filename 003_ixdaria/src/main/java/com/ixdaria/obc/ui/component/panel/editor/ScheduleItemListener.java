/*
 * Routes every item event through JACBScheduleEditor.handleItemEvent to its run-schedule toggle
 * handler, which may clear the selection again.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ScheduleItemListener implements ItemListener
{
  private final JACBScheduleEditor editor;

  ScheduleItemListener(JACBScheduleEditor editor)
  {
    this.editor = editor;
  }

  public void itemStateChanged(ItemEvent event)
  {
    JACBScheduleEditor.handleItemEvent(this.editor, event);
  }
}
