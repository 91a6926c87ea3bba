package com.ixdaria.obc;

import java.util.EventListener;

/**
 * The listener interface for receiving ValueEvents.
 *
 **/
public interface TaskListener extends EventListener
   {
   /**
    * Invoked when the task started
    **/
   public void onStart(ValueEvent e);

   /**
    * Invoked when the task ended
    **/
   public void onEnd(ValueEvent e);
   }
