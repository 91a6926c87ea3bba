package com.ixdaria.obc;

/**
 * An adapter class for TaskListener
 *
 **/
public abstract class TaskListenerAdapter implements TaskListener
   {
   
   /**
    * Empty defaults, so subclasses override only the events they need.
    */
   public void onStart(ValueEvent e)
      {
      }

   public void onEnd(ValueEvent e)
      {

      }
   }
