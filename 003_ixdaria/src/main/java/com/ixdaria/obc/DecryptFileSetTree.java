/*
 * Downloads the file list for a decrypt restore. It opens the local backup copy and turns the
 * task's chosen and skipped files into string keys. A background DecryptTreeWorker then streams
 * the matching tree through an EncryptedPipe into parse2 on the calling thread. The worker stores
 * its BackupNameFinder in worker and any error in failure; DecryptTreeListener uses worker to
 * cancel on task events, and readFileSetTree rethrows failure after the pipe is closed.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.obc.core.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DecryptFileSetTree extends DownloadFileSetTree {
  /**
   * Read once, when the class loads, from a system property; only "true" in any letter case turns
   * it on.
   */
  public static boolean DEBUG = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.rset.file.DecryptFileSetTree.debug"));
  
  private EventListener listener = new DecryptTreeListener(this);
  
  BackupNameFinder worker;
  
  /**
   * Set by the worker thread and checked by readFileSetTree after parsing ends.
   */
  Throwable failure = null;
  
  public DecryptFileSetTree(RequestTask task, String folderId) {
    super(task, folderId);
  }
  
  public void restoreFiles() throws BfsException, DbIoException, InterruptedException {
	  
    String command = this.task.res.getMessage("DECRYPT_CMD_DOWNLOADING_FILELIST_MSG");
    this.task.eventSink.logMessage(command);
    this.task.eventSink.updateProgress(command, "", -1);
    String backupSet = this.task.backupSet.getBackupSetName();
    String backupJob = this.task.backupSet.getBackupJob();
    String bsetType = this.task.backupSet.getBackupSetType();
    // the job the listing starts from (RestoreXmlBuilder's start path): none, a decrypt lists every job of the copy
    String bsetId = "";
    String bsetPlatform = this.task.backupSet.getBackupSetPlatform();
    // The set is opened "rw" and always closed in finally. commit runs only if the read succeeds.
    // the local copy's home is the parent of the set's folder, as DecryptListCmd opens it
    BackupSetBasic source = AppConfig.fileStorage.openBackupSet(new File(this.task.backupSet.getDisplayLabel()).getParent(), this.task.backupSet.getJobId(),
        this.task.backupSet.getJobName(), "rw", this.task.eventSink);
    try {
    List fileSetPaths = new ArrayList(32);
    // Each chosen file becomes one key made of its full path, backup job, in-backup job and type,
    // followed by the full backup job when bsetId is empty.
    for (RestoreFile file : (ArrayList<RestoreFile>) this.task.backupSet.getFileList()) {
      // a path chosen by name only (placeholder jobs, as Decrypt -from gives it) stands for its entry in the copy's Current job
      if ("1970-01-01-00-00-00".equals(file.getInBackupJob()) && BackupFile.getParent(file.getFullPath()) != null)
        for (Iterator it = source.listFiles("Current", BackupFile.getParent(file.getFullPath())); it.hasNext();) {
          BackupFile named = (BackupFile) it.next();
          if (named.getFullPath().equals(file.getFullPath()))
            file = new RestoreFile(named);
        }
      String path = new StringBuffer().append(file.getFullPath())
          .append(file.getBackupJob())
          .append(file.getInBackupJob())
          .append(file.getType())
          .append(bsetId.equals("") ? file.getFullBackupJob() : "")
          .toString();
      // With show-all on, a directory's key puts "ALL" in both job positions and ends with the
      // in-backup job, so the key names no single backup job.
      if (this.task.isShowAll() && file.isDir())
        path = new StringBuffer().append(file.getFullPath())
            .append("ALL")
            .append("ALL")
            .append(file.getType())
            .append(bsetId.equals("") ? file.getInBackupJob() : "")
            .toString();
      fileSetPaths.add(path);
    }
    List fileSetDirs = new ArrayList(32);
    // Skipped files get keys in the same format as the default key for a chosen file.
    for (RestoreFile file : (ArrayList<RestoreFile>) this.task.backupSet.getSkippedFiles())
      fileSetDirs.add(new StringBuffer().append(file.getFullPath())
          .append(file.getBackupJob())
          .append(file.getInBackupJob())
          .append(file.getType())
          .append(bsetId.equals("") ? file.getFullBackupJob() : "")
          .toString()); 
    PathMatchFilter nameFilter;
    // Without a restoreState a default PathMatchFilter is used; otherwise the filter takes its
    // match text, mode and target, the default locale and the set's platform.
    if (this.task.restoreState == null) {
      nameFilter = new PathMatchFilter();
    } else {
      SimpleNameFilter filter = this.task.restoreState;
      nameFilter =
        new PathMatchFilter(true, filter
          .getMatchText(), filter
          .getMatchMode(), filter
          .getTarget(), Locale.getDefault(), bsetPlatform);
    } 
    boolean needFiles = true;
    boolean needDirs = true;
    boolean showAll = false;
    boolean needSpecific = this.task.restoreFlag;
    String vssType = this.task.backupSet.getVersion();
    // Hashes are requested only for the one server platform string checked here, and only when its
    // version passes the VSS-type check.
    boolean needHashes = ("Microsoft Exchange Server".equals(this.task.backupSet.getBackupSetPlatform())
    		&& MSExchangeBackupManager.isExchangeVSSType(vssType));
    File bsetFolder = this.task.backupSet.getDataDir();
      readFileSetTree(source, backupSet, backupJob, bsetId, bsetPlatform, fileSetPaths, fileSetDirs, nameFilter, needFiles, needDirs, showAll, needSpecific, needHashes, bsetFolder);
      commit();
    } finally {
      AppConfig.fileStorage.releaseBFS(source);
    } 
    String cmdComplete = this.task.res.getMessage("BS_GENERAL_MSG", command, this.task.res.getMessage("BS_COMPLETE"));
    this.task.eventSink.logMessage(cmdComplete);
    this.task.eventSink.updateProgress(cmdComplete, "", -1);
  }
  
  private void readFileSetTree(BackupSetBasic bset, String backupSet, String backupJob, String bsetId, String bsetType, List fileSetPaths, List fileSetDirs, PathMatchFilter nameFilter, boolean needFiles, boolean needDirs, boolean showAll, boolean needSpecific, boolean needHashes, File bsetFolder) {
    try {
      // The listener stays registered only while the worker runs and the stream is parsed; the
      // outer finally removes it even on failure.
      this.task.eventSink.addListener(this.listener);
      List streams = null;
      if (DEBUG)
        streams = new ArrayList(4); 
      try {
        EncryptedPipe pipe = new EncryptedPipe();
        try {
          // The worker writes into the pipe on its own thread while parse2 reads the other end
          // here, so the worker is started before reading begins.
          DecryptTreeWorker worker = new DecryptTreeWorker(this, pipe, bset, backupSet, backupJob, bsetId, bsetType, fileSetPaths, fileSetDirs, nameFilter, needFiles, needDirs, showAll, needSpecific, needHashes, bsetFolder);
          (new Thread(worker, "DecryptFileSetTree")).start();
          InputStream is = pipe.getInputStream();
          try {
            if (DEBUG);
            parse2(is);
          } finally {
            is.close();
          } 
        } finally {
          pipe.close();
          if (streams != null)
            for (int i = streams.size() - 1; i >= 0; i--)
              ((OutputStream)streams.remove(i)).close();  
        } 
      } finally {
        this.task.eventSink.removeListener(this.listener);
      } 
      // A worker failure becomes the cause of an IOException. When writeRestoreXml fails, failure
      // is set before the writer closes, so a parse that reached the end of the stream will see
      // it.
      if (this.failure != null) {
        IOException e = new IOException();
        e.initCause(this.failure);
        throw e;
      } 
    } catch (Throwable t) {
      // The original Throwable is rethrown as is, checked or not, so callers get that exception
      // itself although the method declares none.
      throw sneakyThrow(t);
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so this rethrows the object unchanged; the
    // RuntimeException return type only lets callers write "throw".
    throw (T) thrown;
  }
}
