/*
 * Reusable latch: await returns at once when open, else waits up to timeIdleSec milliseconds or
 * until open or close notifies.
 */
package com.ixdaria.afc.util;

public class Gate {

  private boolean opened = false;

  public synchronized void await(long timeIdleSec)
  {
    if (timeIdleSec <= 0 || opened)
      return;
    try
    {
      wait(timeIdleSec);
    }
    catch (InterruptedException ie)
    {
    } // do nothing
  }

  public synchronized void open()
  {
    opened = true;
    notifyAll();
  }

  public synchronized void close()
  {
    opened = false;
    notifyAll();
  }

}
