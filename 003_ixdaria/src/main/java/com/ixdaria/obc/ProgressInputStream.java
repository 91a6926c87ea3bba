package com.ixdaria.obc;

import java.io.File;
import java.io.InputStream;

/**
 * An input stream that sends out upload/download events to some listener
 **/
public class ProgressInputStream extends EventInputStream
   {
   private final RequestTask context;

   /**
    * This is created only after the super constructor returns, so it is still null while that
    * constructor runs.
    */
   private StreamListener listener = new StreamProgressListener(this);

   public ProgressInputStream(InputStream input, File file, TransferListener listener, RequestTask context)
      {
      // Events go to a fresh ListenerGroup that holds the given listener, if any; attachListener
      // adds the progress listener to it.
      super(input, file, new ListenerGroup());
      if (listener != null)
         listeners.addListener(listener);

      this.context = context;
      }

   protected void attachListener()
      {
      if (listeners != null)
         {
         listeners.addListener(listener);
         }
      }

   protected void detachListener()
      {
      if (listeners != null)
         {
         listeners.removeListener(listener);
         }
      }

   RequestTask getContext()
      {
      return context;
      }
   }
