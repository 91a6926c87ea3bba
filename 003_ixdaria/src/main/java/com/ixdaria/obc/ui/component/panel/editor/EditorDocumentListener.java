/*
 * Forwards every document insert, remove and attribute change to the editor's notifyChanged, but
 * only while its changeTrackingEnabled flag is set; clearing that flag silences change
 * notifications from this listener.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EditorDocumentListener implements DocumentListener
{
  private final JEditor editor;

  EditorDocumentListener(JEditor editor)
  {
    this.editor = editor;
  }

  public void insertUpdate(DocumentEvent event)
  {
    if (this.editor.changeTrackingEnabled)
    {
      this.editor.notifyChanged();
    }
  }

  public void removeUpdate(DocumentEvent event)
  {
    if (this.editor.changeTrackingEnabled)
    {
      this.editor.notifyChanged();
    }
  }

  public void changedUpdate(DocumentEvent event)
  {
    if (this.editor.changeTrackingEnabled)
    {
      this.editor.notifyChanged();
    }
  }
}
