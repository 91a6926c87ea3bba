/*
 * Sends a window-closing request on the frame to handleClose; other window events fall through to
 * the empty WindowAdapter defaults.
 */
package com.ixdaria.afc.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameWindowListener
  extends WindowAdapter
{
  private final JDefaultFrame frame;
  
  FrameWindowListener(JDefaultFrame frame)
  {
    this.frame = frame;
  }
  
  public void windowClosing(WindowEvent e)
  {
    frame.handleClose();
  }
}
