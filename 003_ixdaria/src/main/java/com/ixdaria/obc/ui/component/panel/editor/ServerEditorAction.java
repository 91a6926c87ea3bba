/*
 * Event adapter whose onSecond callback refreshes the server editor's status through updateStatus
 * on each call.
 */
package com.ixdaria.obc.ui.component.panel.editor;

import com.ixdaria.obc.EventAdapter;

class ServerEditorAction extends EventAdapter
{
  private final JServerEditor editor;

  ServerEditorAction(JServerEditor editor)
  {
    this.editor = editor;
  }

  public void onSecond()
  {
    this.editor.updateStatus();
  }
}
