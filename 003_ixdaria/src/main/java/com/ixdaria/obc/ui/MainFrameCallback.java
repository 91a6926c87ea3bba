/*
 * Refreshes the held main frame's main view whenever the event adapter calls onFourth.
 */
package com.ixdaria.obc.ui;

import com.ixdaria.obc.EventAdapter;

class MainFrameCallback extends EventAdapter
{
  private final JMainFrame frame;

  MainFrameCallback(JMainFrame frame)
  {
    this.frame = frame;
  }

  public void onFourth()
  {
    frame.refreshMainView();
  }
} // MainFrameCallback class
