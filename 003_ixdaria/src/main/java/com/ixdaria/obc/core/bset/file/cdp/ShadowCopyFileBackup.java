/*
 * Uploads a file as FileUpdateTask does, but on Windows it retries a failed upload from a shadow
 * copy of the file's volume. Quota, interrupt and missing-file failures are rethrown untouched.
 * Any other failure starts the fallback only when the job has update and compress enabled, shadow
 * copies are supported and the path has roots. The fallback waits out another running snapshot set
 * and creates shadow volume names. It then points currentFile at the shadow path for one retry,
 * restores the real path, and marks the snapshot's backup finished.
 */
package com.ixdaria.obc.core.bset.file.cdp;

import com.ixdaria.afc.event.FileProgressEvent;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions2;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.bset.file.FileTaskException;
import com.ixdaria.obc.core.bset.file.FileUpdateTask;
import com.ixdaria.obc.core.bset.file.GroupQuotaExceededExpt;
import com.ixdaria.obc.core.bset.file.GroupTotalQuotaExceededExpt;
import com.ixdaria.obc.core.bset.file.InterruptedExpt;
import com.ixdaria.obc.core.bset.file.QuotaExceededExpt;
import com.ixdaria.obc.core.bset.file.RequestGenerator;
import com.ixdaria.obc.core.bset.file.ShadowCopy;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ShadowCopyFileBackup extends FileUpdateTask
{
   protected CdpUploadJob cdpJob;

   /**
    * Passes null for the three trailing superclass arguments and keeps the job, whose settings and
    * shared shadowCopy drive the fallback.
    */
   public ShadowCopyFileBackup(RequestGenerator aRG, BackupFile3 aFile, BackupOptions2 anOption, String aPath,
                               CdpUploadJob tempCdpJob) throws FileTaskException
   {
      super(aRG, aFile, anOption, aPath, null, null, null);
      cdpJob = tempCdpJob;
   }

   protected void uploadFileWithRetry(String localFilePath, String clientID, String encKey, boolean compress, File localFile, String fileName, long fileSize,
                                      long lastModified, String o, String g, String m, String on, String gn, String a, String l, String ln,
                                      String contentClass, long mac_time, byte mac_lastAccessTime, String source, String hardLink, byte fileType,
                                      FileProgressEvent event, String hashValue, String snapshot, boolean isEncryptedFile, String requestURL)
           throws FileNotFoundException, InterruptedExpt, QuotaExceededExpt, GroupQuotaExceededExpt, GroupTotalQuotaExceededExpt
   {
      try
      {
         super.uploadFileWithRetry(localFilePath, clientID, encKey, compress, localFile, fileName, fileSize, lastModified, o, g, m, on, gn, a, l, ln,
                 contentClass, mac_time, mac_lastAccessTime, source, hardLink, fileType, event, hashValue, snapshot
                 , isEncryptedFile, requestURL);
      }
      catch (FileNotFoundException fnfe)
      {
         // These rethrows keep quota, interrupt and missing-file failures out of the catch-all
         // below, so they never start a snapshot.
         throw fnfe;
      }
      catch (InterruptedExpt ie)
      {
         throw ie;
      }
      catch (QuotaExceededExpt qe)
      {
         throw qe;
      }
      catch (GroupQuotaExceededExpt gqee)
      {
         throw gqee;
      }
      catch (GroupTotalQuotaExceededExpt gqtee)
      {
         throw gqtee;
      }
      catch (Exception e)
      {
         if (Platform.isWindows)
         {
            if (cdpJob.isUpdateEnabled())
            {
               if (!cdpJob.isCompressEnabled())
                  throw e;
               String lPath = currentFile.getFilePath();
               String tempSS = "";

               // A new ShadowCopy replaces the job's shared one, which the job's event listener
               // also reads to map snapshot ids to volumes.
               cdpJob.shadowCopy = new ShadowCopy(backupSetEvent);

               File m_vssfile = new File(cdpJob.getProfile().getHomeDir(), new StringBuffer().append("ipc").append(File.separator).append("ShadowCopy").toString());
               // A file named running under <homeDir>/ipc/ShadowCopy marks a snapshot set in
               // progress.
               File runing = new File(m_vssfile, "running");

               if (!ShadowCopy.supported)
                  throw e; // ShadowCopy are not supported by the platform

               // Wait while another shadow copy snapshot set is running, up to the time limit
               long shadowCopyBeginTime = System.currentTimeMillis();
               // Ten minutes from now; once this limit is passed, the original failure is
               // rethrown.
               final long shadowCopyBeginTimeLimit = shadowCopyBeginTime + 600000;

               ArrayList roots = cdpJob.getRootsOfPath(lPath);
               if (roots == null || roots.size() <= 0)
                  throw e;
               // A marker modified two minutes ago counts as active, so the loop logs, sleeps 60 s
               // and checks again; one modified six minutes ago counts as stale, and the snapshot
               // proceeds. The limit is checked before each sleep, so the wait can pass ten
               // minutes by up to one sleep.
               while (true)
               {
                  if (System.currentTimeMillis() > shadowCopyBeginTimeLimit) // timeout limit reached
                  {
                     throw e;
                  }

                  if (!runing.exists()) // no snapshot set is running
                     break;

                  long lDiff = runing.lastModified();
                  if (lDiff > System.currentTimeMillis() - 300000) // take the last modification for 5 mins if the drive is still running then continue, if not get out
                  {
                     backupSetEvent.fireLogInfoEvent(messages.getMessage("VSS_E_SNAPSHOT_SET_IN_PROGRESS"));
                     backupSetEvent.fireLogInfoEvent(messages.getMessage("SC_WAITING"));
                     new SleepTimer().sleep(60000);
                  }
                  else // more than 5 mins, get out
                     break;
               }

               // tempSS is never changed from its empty value, so the start event carries an empty
               // string.
               backupSetEvent.fireStartSnapShotEvent(tempSS);
               cdpJob.shadowCopy.getVolumeShadowName(roots, BackupLogger.debug);

               try
               {
                  // A cancelled task returns without retrying, but the finally block still marks
                  // any created snapshot finished.
                  if (cancelled)
                     return;
                  // While the retry runs, backupFile points at the shadow path, and the size is read
                  // from the shadow file.
                  currentFile.setFile(new File(cdpJob.shadowCopy.VolumeToShadowPath(lPath)));
                  try
                  {
                     // Passes the shadow path and the shadow file's size, while localFile and the
                     // other arguments stay those of the first attempt.
                     super.uploadFileWithRetry(currentFile.getFilePath(), clientID, encKey, compress, localFile, fileName, currentFile.getFileSize(), lastModified, o, g, m, on, gn, a, l, ln,
                             contentClass, mac_time, mac_lastAccessTime, source, hardLink, fileType, event, hashValue, snapshot, isEncryptedFile, requestURL);
                     currentFile.setFile(new File(lPath));
                  }
                  catch (Throwable ex)
                  {
                     // The original path is restored before leaving. The retry error is rethrown as
                     // it is, so quota or interrupt failures from this second attempt reach callers
                     // as the first attempt's do.
                     currentFile.setFile(new File(lPath));
                     throw sneakyThrow(ex);
                  }
               }
               finally
               {
                  // Runs on success, cancel and failure alike, so a created snapshot is flagged
                  // finished once this retry ends.
                  if (cdpJob.shadowCopy != null)
                  {
                     if (cdpJob.shadowCopy.IsSnapShotCreated())
                     {
                        cdpJob.shadowCopy.SetBackupfinish(true);
                     }
                  }
               }
            }
            else
               throw e;
         }
         else
            throw e;
      }
   }

   // Throws a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
      // The cast to T is erased, so the Throwable is thrown as it is; the RuntimeException return
      // type only lets callers write throw sneakyThrow(ex), and the method never returns.
      throw (T) thrown;
   }

}
