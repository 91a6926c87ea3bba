/*
 * Sends a window-closing request on the dialog to its handleClose, the same method the Escape key
 * reaches.
 */
package com.ixdaria.afc.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener
  extends WindowAdapter
{
  private final JDefaultDialog dialog;
  
  DialogWindowListener(JDefaultDialog dialog)
  {
    this.dialog = dialog;
  }
  
  public void windowClosing(WindowEvent e)
  {
    dialog.handleClose();
  }
}
