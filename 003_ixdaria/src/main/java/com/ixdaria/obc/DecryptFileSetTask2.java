/*
 * Restores one backup file set and opens its output through the VMHost stream provider under the
 * set path. checkExistingFile goes straight to restoreDelta. restoreDelta checks the job chain,
 * splits the files into one full file plus delta or incremental files, and restores them; when
 * deltas exist it also queues a merge task. Both branches end in postRestore, which queues a
 * RestoreTask with the set path, total size and provider.
 */
package com.ixdaria.obc;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import lombok.SneakyThrows;

public class DecryptFileSetTask2 extends DecryptFileSetTask {
   /**
    * Same value as the name argument; used as the local path in progress messages and in task
    * runner names.
    */
   private String taskName;
   private String backupSetPath;
   /**
    * Total size to restore, passed only to the RestoreTask; progress reporting uses the entry's
    * own total size instead.
    */
   private long totalSize;
   private VMHost vmStreamProvider;
   
   public DecryptFileSetTask2(RequestTask context, RestoreFile2 restoreFile, File dstFile, String name, long totalSizeToRestore, VMHost vmStreamProvider) {
      super(context, restoreFile, dstFile, name);
      backupSetPath = name;
      this.vmStreamProvider = vmStreamProvider;
      taskName = backupSetPath;
      totalSize = totalSizeToRestore;
   }
   
   public OutputStream openOutputStream() throws IOException {
      return vmStreamProvider.openOutput(backupSetPath, fileSetEntry.getOrgFileSize());
   }
   
   protected void checkExistingFile() throws AbortException, InterruptedException {
      // No check for an existing target is made; every call restores.
      restoreDelta();
   }
   
   protected void restoreDelta() throws AbortException, InterruptedException {
      // Created lazily for the entry's path and kept if already set.
      if (deltaCache == null)
         deltaCache = new NamedList(fileSetEntry.getPath());
      
      RestoreFile fullFile = null;
      File deltaFile = null;
      ArrayList files = fileSetEntry.getFiles();

      context.eventSink.setTotalSize(new Long(fileSetEntry.getTotalSize()));

      context.eventSink.logMessage(
            context.res.getMessage(
                  context.progressMsgKey,
                  getLocalPath(), 
                  com.ixdaria.afc.util.SizeUtil.toReadableSize(fileSetEntry.getTotalSize())));
      context.eventSink.showStatus(
            context.res.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", 
                                   context.res.getMessage(context.actionMsgKey)),
            getLocalPath(), 0);

      // A broken job chain logs DELTA_CORRUPT, shows status -1 and returns without restoring or
      // calling postRestore.
      if (checkJobChain(files) == false) {
         String err = context.res.getMessage("DELTA_CORRUPT");
         context.eventSink.logError(err);
         context.eventSink.showStatus(err, getLocalPath(), -1);
         return;
      }

      // separate the full file from the delta files
      for (Iterator it = files.iterator(); it.hasNext(); ) {
         RestoreFile file = (RestoreFile)it.next();

         // Check job is interrupted
         if (context.cancelled) {
            throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));
         }
         
         // Any type other than "D" or "I" is taken as the full file; if several are listed, the
         // last one wins and deltaFile follows its backup job.
         if (("D".equals(file.getType())  == false) && // Check if it is a delta file or incr file
             ("I".equals(file.getType()) == false)) {

            fullFile = file;
            deltaFile = getDeltaTmpFile(file.getBackupJob());
         } else {
            deltaJobs.add(file);
         }
      }

      // Without a full file the collected deltas are not restored, and the same DELTA_CORRUPT path
      // as above is taken.
      if (fullFile == null) {
         // No full file in the list
         String err = context.res.getMessage("DELTA_CORRUPT");
         context.eventSink.logError(err);
         context.eventSink.showStatus(err, getLocalPath(), -1);
         return;
      }

      if (deltaJobs.size() == 0) {
         // No delta files only full files
         // Has the user cancelled the job?
         if (context.cancelled) {
            throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));
         }
         
         // With no deltas, the full file is restored straight to localFile.
         new FileRestoreTask2(context, this, fullFile, deltaFile, localFile, false).restore();
         
      } else {
         localFile.getParentFile().mkdirs();

         // Full and delta restores run under a plain DecryptFileSetTask for the same entry and
         // localFile, not under this object.
         DecryptFileSetTask task = new DecryptFileSetTask(context, fileSetEntry, localFile, taskName);
         // Unlike the no-delta path, no destination is given and the merge flag is set.
         FileRestoreTask2 fullFileTask = new FileRestoreTask2(context, task, fullFile, deltaFile, null, true);
         fullFileTask.restore();

         ArrayList taskList = new DeltaFileRestorer(context, task, deltaJobs).restoreDeltaFiles();
         
         // poll at most five times, five seconds apart
         for (int wait = 0; wait < 5 && !hasRunningTask(); wait++) {
            Thread.sleep(5000);
         }
         
         DeltaMergeTask mergeTask = new DeltaMergeTask(context, this, taskList, deltaFile, taskName);
         // The merge is queued, not awaited, so cancellation is checked after it is handed off.
         context.taskRunner.execute(mergeTask, "[MergeDeltaTask] "+taskName);

         // Has the user cancelled the job?
         if (context.cancelled) { 
            throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));
         }
      }

      postRestore();
   }
   
   public RestoreFileTask2 newRestoreTask(RestoreFile f, File src, File dst, String dirName, boolean fullMerge) {
      return new HeaderSkippingRestoreTask(context, f, this, src, dst, dirName, fullMerge);
   }
   
   @SneakyThrows
   protected void postRestore() {
    
      try {
         // Any failure, including from the constructor, becomes an IOException carrying the cause;
         // @SneakyThrows lets it leave the method undeclared.
         RestoreTask restoreTask = new RestoreTask(backupSetPath, totalSize, vmStreamProvider);
         context.taskRunner.execute(restoreTask, "[PostSetVMwareFileTask] "+taskName);
      } catch (Throwable t) {
         String msg = "[DecryptFileSet.postDecrypt] Unexpected error. "+t.getMessage();
         IOException ioe = new IOException(msg);
         ioe.initCause(t);
         throw ioe;
      }
   }
   
   public String getLocalPath() {
      return taskName;
   }
}
