package com.ixdaria.obc;

import com.ixdaria.obc.core.bset.file.FileBackupException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Restore task that writes straight to the restore source's output stream
 * and does no post-restore handling.
 **/
public class DirectRestoreTask extends RestoreFileTask2
   {
   public DirectRestoreTask(RequestTask context, RestoreFile backupFile, RestoreFileSet restoreSource, File targetFile, File finalFile, String jobName, boolean skipTimestamp)
      {
      super(context, backupFile, restoreSource, targetFile, finalFile, jobName, skipTimestamp);
      }
   
   /**
    * This task's path is compared with the other task's path; false for anything that is not a
    * RestoreFileTask2.
    */
   public boolean isWithinPath(com.ixdaria.afc.util.Task other)
      {
      if (!(other instanceof RestoreFileTask2))
         return false;

      String otherPath = ((RestoreFileTask2) other).resolveHost();

      return resolveHost().equals(otherPath);
      }

   /**
    * There is no checksum check, no attribute change and no rename.
    */
   protected void finishRestore()
      {
      }
   
   /**
    * Unlike the parent, run never calls finishRestore and does not keep the error.
    */
   public void run()
      {
      try
         {
         // an abort ends restoreWithRetry normally
         restoreWithRetry();
         }
      catch (Throwable e)
         {
         String stack = FileBackupException.getStackTraceText(e);
         context.eventSink.error(stack);
         }
      }
   
   /**
    * Always writes to the restore source; the target file is ignored.
    */
   public OutputStream openOutputStream() throws IOException
      {
      return restoreSource.openOutputStream();
      }
   
   /**
    * Stats are always updated, even without a final file.
    */
   protected void reportFinished()
      {
      context.updateDeltaStats(true, true, 0, 0);
      }
   }
