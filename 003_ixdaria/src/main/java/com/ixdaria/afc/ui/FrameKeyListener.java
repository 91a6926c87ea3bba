/*
 * Routes key presses on a frame: Enter calls the frame's handleEnter and Escape calls its
 * handleClose, so Escape and closing the window take one path.
 */
package com.ixdaria.afc.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FrameKeyListener
  extends KeyAdapter
{
  private final JDefaultFrame frame;
  
  FrameKeyListener(JDefaultFrame frame)
  {
    super();
    
    this.frame = frame;
  }
  
  public void keyPressed(KeyEvent e)
  {
    int keyCode = e.getKeyCode();
    if ( keyCode == KeyEvent.VK_ENTER )
      frame.handleEnter();
    else if ( keyCode == KeyEvent.VK_ESCAPE )
      frame.handleClose();
  }
}
