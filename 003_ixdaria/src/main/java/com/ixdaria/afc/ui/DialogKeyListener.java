/*
 * Routes key presses on a dialog: Enter calls the dialog's handleEnter, Escape calls its
 * handleClose, and every other key is ignored.
 */
package com.ixdaria.afc.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DialogKeyListener
  extends KeyAdapter
{
  private final JDefaultDialog dialog;
  
  DialogKeyListener(JDefaultDialog dialog)
  {
    super();
    
    this.dialog = dialog;
  }
  
  public void keyPressed(KeyEvent e)
  {
    int keyCode = e.getKeyCode();
    if ( keyCode == KeyEvent.VK_ENTER )
      dialog.handleEnter();
    else if ( keyCode == KeyEvent.VK_ESCAPE )
      dialog.handleClose();
  }
}
