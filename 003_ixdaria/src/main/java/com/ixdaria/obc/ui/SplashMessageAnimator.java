package com.ixdaria.obc.ui;

import com.ixdaria.afc.util.SleepTimer;

/**
 * Display a changing message.
 */
class SplashMessageAnimator extends Thread
{
  /**
   * Set to true to stop the animation loop.
   */
  boolean running = false;

  /**
   * Our wake and sleep timer.
   */
  SleepTimer timer = new SleepTimer();

  /**
   * Time to sleep before changing message.
   */
  long intervalMillis = 100;

  /**
   * Message to show to the user.
   */
  String connectingMsg = null;

  /**
   * So we can access the frames labels.
   */
  private final JSplashScreen screen;

  SplashMessageAnimator(JSplashScreen screen)
  {
    this.screen = screen;
    this.connectingMsg = ObcUiResources.resources.getMessage("CONNECTING_TO_SERVER_MSG");
  }

  public void run()
  {
    // Add operation on splash screen while connecting to server
    int msgLength = 0;
    String curMsg = null;

    while (!running)
    {

      // (Update) Message changer
      curMsg = connectingMsg;
      // At step 0 the text resets to the base message; otherwise " ." is appended to the text
      // currently shown.
      if (msgLength != 0)
      {
        String oldMsg = screen.jMsgLabel.getText();
        curMsg = oldMsg + " .";
      }
      screen.jMsgLabel.setText(curMsg);

      // At 100 ms per step, a full cycle of base text plus five dots lasts about 600 ms.
      timer.sleep(intervalMillis);

      // Wrap around after six segments
      msgLength = (msgLength + 1) % 6;

    }
  }

  public void startAnimation()
  {
    // Reset before the thread starts, so a stopAnimation() made before run() begins still ends it.
    running = false;
    this.start();
  }

  public void stopAnimation()
  {
    running = true;
    // Wakes the sleeping timer so the loop sees the stop flag without waiting out the interval.
    timer.wakeUp();
  }
}
