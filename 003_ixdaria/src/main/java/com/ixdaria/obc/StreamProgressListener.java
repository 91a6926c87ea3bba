/*
 * Turns stream events from a ProgressInputStream into user messages through that stream's
 * RequestTask. onStart records the name and size and posts a start message at 0%, onProgress posts
 * a percentage of that size, and onComplete reports the file as completed. onStart must run first
 * because it sets the size.
 */
package com.ixdaria.obc;

/**
 * Listener that sends out start/progress/stop messages for a stream.
 *
 **/
class StreamProgressListener extends StreamListener
   {
   private String fileName = "";

   private long fileSize = 0;

   private final ProgressInputStream outer;

   StreamProgressListener(ProgressInputStream outer)
      {
      this.outer = outer;
      }

   public void onStart(Event e)
      {
      fileName = e.getName();
      fileSize = e.getValue();
      outer.getContext().eventSink.info(outer.getContext().res.getMessage(outer.getContext().progressMsgKey, fileName, new Long(fileSize)));
      outer.getContext().eventSink.progress(outer.getContext().res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", outer.getContext().res.getMessage(outer.getContext().actionMsgKey)), fileName, 0);
      }

   public void onProgress(Event e)
      {
      long size = e.getValue();
      // Example: 512 of 2048 bytes gives 25.
      long percentage = (size * 100) / fileSize;
      outer.getContext().eventSink.progress(outer.getContext().res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", outer.getContext().res.getMessage(outer.getContext().actionMsgKey)), fileName, (int) percentage);
      }

   public void onComplete(Event e)
      {
      outer.getContext().eventSink.fileCompleted(fileName);
      }
   }
