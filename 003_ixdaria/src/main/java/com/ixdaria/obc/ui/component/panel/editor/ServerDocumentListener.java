/*
 * Sends document inserts and removals to JServerEditor.handleDocumentChange while the editor's
 * eventsEnabled flag is set.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ServerDocumentListener implements DocumentListener
{
  private final JServerEditor editor;

  ServerDocumentListener(JServerEditor editor)
  {
    this.editor = editor;
  }

  public void insertUpdate(DocumentEvent event)
  {
    if (this.editor.eventsEnabled)
    {
      JServerEditor.handleDocumentChange(this.editor, event);
    }
  }

  public void removeUpdate(DocumentEvent event)
  {
    if (this.editor.eventsEnabled)
    {
      JServerEditor.handleDocumentChange(this.editor, event);
    }
  }

  /**
   * Attribute-only changes leave the text as it is, so nothing is forwarded here.
   */
  public void changedUpdate(DocumentEvent event)
  {
  }
}
