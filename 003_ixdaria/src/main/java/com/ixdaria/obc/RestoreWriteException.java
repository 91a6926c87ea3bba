package com.ixdaria.obc;

import java.io.IOException;

/**
 * Exception thrown when writing restored data fails
 **/
public class RestoreWriteException extends IOException
   {
   /**
    * Kept apart from other IOExceptions so restoreWithRetry fails at once instead of retrying.
    */
   public RestoreWriteException(String error)
      {
      super(error);
      }

   }
