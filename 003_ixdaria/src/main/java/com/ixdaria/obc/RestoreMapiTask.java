/*
 * Restores a mail entry into a mailbox through MAPIExMessageBackupManager instead of the file
 * system. The mailbox path is computed once in the constructor. That path drives the existence
 * checks, folder creation, display name and post-restore task. checkExistingFile reports entries
 * whose mail ID already exists in the parent folder and restores the rest. Manager errors for a
 * missing user or server pass through unchanged; others are wrapped in IOException and thrown
 * undeclared via @SneakyThrows.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MSExMessageExpt;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import lombok.SneakyThrows;

public class RestoreMapiTask extends DecryptFileSetTask {
   private MAPIExMessageBackupManager mapiManager;
   
   private String restorePath;
   
   public RestoreMapiTask(RequestTask context, RestoreFile2 restoreFile, File dstFile, String name, MAPIExMessageBackupManager mapi) {
      super(context, restoreFile, dstFile, name);
      mapiManager = mapi;
      // Must follow the mapiManager assignment, since computeRestorePath calls the manager.
      restorePath = computeRestorePath();
   }
   
   @SneakyThrows
   protected void createDir(RestoreFile path) {
      
      try {
         // Store, server and user nodes are not created as folders
         if (fileSetEntry.getExtType().equals("PRIVATE_STORE_TYPE") || 
             fileSetEntry.getExtType().equals("PUBLIC_STORE_TYPE")  || 
             fileSetEntry.getExtType().equals("SERVER_TYPE")        || 
             fileSetEntry.getExtType().equals("USER_TYPE")) {
            return;
         }
         
         mapiManager.mkdirs(restorePath, fileSetEntry.getExtType());
      } catch (Throwable t) {
         IOException ioe = new IOException("[RestoreMapi.mkdir] Unexpected error");
         ioe.initCause(t);
         throw ioe;
      }
   }
   
   @SneakyThrows
   private boolean isFileExist() {
      
      try {
         // restorePath must contain File.separator, or lastIndexOf gives -1 and substring throws;
         // with a backslash separator, X\Inbox\msg gives X\Inbox.
         String directory = restorePath.substring(0, restorePath.lastIndexOf(File.separator));
         
         return mapiManager.isMessageExist(directory, fileSetEntry.getMailId());
      } catch (MSExMessageExpt e) {
         // A missing user or server is rethrown unchanged so callers can tell it apart; any other
         // manager error is wrapped.
         if (e instanceof MSExMessageExpt.UserNotFoundExpt ||
             e instanceof MSExMessageExpt.ServerNotFoundExpt) {
            throw e;
         } else {
            IOException ioe = new IOException("[RestoreMAPI.isFileExist] "+e.getMessage());
            ioe.initCause(e);
            throw ioe;
         }
      }
   }
   
   @SneakyThrows
   protected boolean isDirExisting(RestoreFile f) {
   
      try {
         return mapiManager.isFolderExist(restorePath);
      } catch (MSExMessageExpt e) {
         if (e instanceof MSExMessageExpt.UserNotFoundExpt ||
             e instanceof MSExMessageExpt.ServerNotFoundExpt) {
            throw e;
         } else {
            IOException ioe = new IOException("[RestoreMAPI.isFolderExist] "+e.getMessage());
            ioe.initCause(e);
            throw ioe;
         }
      }
   }
   
   public String getTaskName() {
      return getLocalPath();
   }
   
   public String getLocalPath() {
      return askOverwrite(restorePath);
   }
   
   private String askOverwrite(String mapiPath) {
      // If local is empty
      if ("".equals(fileSetEntry.getFsObjectTargetPath())) {
         if ("T".equals(mapiPath)) {
            return MAPINodes.getDisplayPath(mapiPath, context.backupSet.getDisplayName(), mapiManager);
         } else {
            return MAPINodes.getDisplayPath(mapiPath, fileSetEntry.getMailSubject(), context.backupSet.getDisplayName(), mapiManager); 
         }
      } else {
         return fileSetEntry.getFsObjectTargetPath();
      }
   }
   
   protected void checkExistingFile() throws AbortException, InterruptedException {  
      if (isFileExist()) {
         // A duplicate is only reported, with status -1; restoreDelta is not called.
         String msg = context.res.getMessage("MAIL_SAME_MAIL_MSG", getTaskName());
         context.eventSink.logMessage(msg);
         context.eventSink.showStatus(msg, "", -1);
      } else {
         restoreDelta();
      }
   }
   
   @SneakyThrows
   protected void postRestore() {
      try {
        // Receives localFile and restorePath; it is queued on the task runner, not awaited, and
        // any failure becomes an IOException.
        PostRestoreMailTask postTask = new PostRestoreMailTask(context, fileSetEntry, restoreName, localFile, mapiManager, restorePath);    
        context.taskRunner.execute(postTask, "[PostRestoreMailTask] "+restoreName);
      } catch (Throwable t) {
         String msg = "[RestoreMail.postRestore] Unexpected error. "+t.getMessage();
         IOException ioe = new IOException(msg);
         ioe.initCause(t);
         throw ioe;
      }
   }
   
   protected void prepareDirectories() throws AbortException {
      if (!fileSetEntry.isFolder()) {
         return;
      }
      
      for (Iterator it = fileSetEntry.getFiles().iterator(); it.hasNext(); ) {

         RestoreFile f = (RestoreFile)it.next();
         
         // Has the user cancelled the job?
         if (context.cancelled) {
            throw new AbortException(context.res.getMessage("USER_INTERRUPTED"));
         }
         
         // The create-dir message appears only for a missing folder, but createDir is called for
         // every file and returns early for store, server and user types.
         if (!isDirExisting(f)) {
            String msg = context.res.getMessage("RESTORE_MGR_CREATE_DIR", getTaskName());
            context.eventSink.logMessage(msg);
            context.eventSink.showStatus(msg, "", -1);
         }
         
         createDir(f);
      }
   }
   
   private String computeRestorePath() {
      
      // An empty restore root lets the manager map the entry path directly.
      if ("".equals(context.restoreRoot)) {
         return mapiManager.getRestorePath(fileSetEntry.getPath(), fileSetEntry.getExtType());
      }

      String temp = askOverwrite(fileSetEntry.getPath());

      // With root A\B (two parts) and path X\Y\Z\W (four parts), parts 2 and 3 are appended,
      // giving A\B\Z\W; a path no deeper than the root adds nothing.
      String []p = com.ixdaria.afc.util.StringUtil.split(temp, "\\");
      String src = context.restoreRoot;
      String []d = com.ixdaria.afc.util.StringUtil.split(src, "\\");

      // Append the path parts that lie below the depth of the restore root
      for (int i = d.length; i < p.length; i++) {
         src += "\\"; 
         src += p[i];
      }      
      
      return mapiManager.getRestorePath(src, fileSetEntry.getExtType());
   }
}
