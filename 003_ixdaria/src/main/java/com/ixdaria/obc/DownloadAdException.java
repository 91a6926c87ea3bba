/*
 * Checked exception with a fixed default message when none is given.
 */
package com.ixdaria.obc;

@SuppressWarnings("serial")
public class DownloadAdException extends Exception {
   public DownloadAdException() {
      super("Unspecified [DownloadAdCmd.Expt]");
   }
   
   public DownloadAdException(String msg) {
      super(msg);
   }
}
