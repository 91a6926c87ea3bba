package com.ixdaria.obc.ui.component.panel.editor;

import com.ixdaria.obc.RestoreMarker;

import java.util.EventListener;
import java.util.LinkedList;

public class EditorListenerList implements RestoreMarker
{
  /**
   * Entries must be EditorListener instances, because both fire methods cast every entry to that
   * type.
   */
  private LinkedList listeners = new LinkedList();

  /**
   * Fire the onChanged event to all changed listeners.
   */
  public void fireChanged()
  {
    // The size is read on every pass, so listeners added during firing are also called. A listener
    // added twice is called twice.
    for (int i = 0; i < this.listeners.size(); i++ )
    {
      ((EditorListener)this.listeners.get(i)).onChanged();
    }
  }

  /**
   * Fire the enabledChanged event to all listeners.
   */
  public void fireEnabledChanged(boolean enabled)
  {
    for (int i = 0; i < this.listeners.size(); i++ )
    {
      ((EditorListener)this.listeners.get(i)).onEnabledChanged(enabled);
    }
  }

  /**
   * Add a EventListener to list.  An EventListener can be
   * {@link EditorAdapter EditorAdapter} or
   * {@link EditorListener EditorListener}.
   */
  public void addListener(EventListener listener)
  {
    // No duplicate or null check; order of addition is the order of notification.
    this.listeners.add(listener);
  }
}
