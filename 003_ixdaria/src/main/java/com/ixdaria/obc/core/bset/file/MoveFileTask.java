/*
 * Records a moved file on the server. run packs the old and new paths, permission, type and
 * current totals into a FieldLengthParamList and adds it to the rpc session. It then logs the move
 * and sends the block with sendBackupBlock. canProceed ties the task only to a NewFileTask on a
 * directory that contains the moved path, using isUnderPath. Success counts the object as new;
 * interruption ends silently with no count; any other failure is counted and logged.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventCounters;
import com.ixdaria.afc.event.FileProgressEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.util.TaskContext;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions2;
import com.ixdaria.obc.core.bset.rpc.FieldLengthParamList;
import com.ixdaria.obc.core.bset.rpc.LogItem;
import com.ixdaria.obc.core.bset.rpc.LogMessage;

//----------------------------------------------------------------------------
// DESCRIPTION
//
// This is a task that backs up a moved file.
//
//----------------------------------------------------------------------------

public class MoveFileTask extends BackupRequestTask
{

 public MoveFileTask(RequestGenerator requestGenerator, BackupFile3 backupFile, BackupOptions2 backupOptions)
   throws FileTaskException
 {
  // Passes null for the change file input set and the MAPI manager.
  this(requestGenerator, backupFile, backupOptions, null, null);
 }

 public MoveFileTask(RequestGenerator requestGenerator,
                     BackupFile3 backupFile,
                     BackupOptions2 backupOptions,
                     ChangeFileInputBackupSet changeFileInputBackupSet,
                     MAPIExMessageBackupManager mapiMessageBackupManager)
   throws FileTaskException
 {
  // The request is created from the generator's moved-file class before the parent constructor
  // runs; vMHost is always null.
  super(requestGenerator, backupFile, createRequest(requestGenerator, requestGenerator.getMovedFileClass()), backupOptions, changeFileInputBackupSet, mapiMessageBackupManager, null);
 }

 public boolean canProceed(TaskContext task)
 {
  // Only a NewFileTask whose file is a directory can match; every other task gives false.
  if (!(task instanceof NewFileTask))
   return false;
  NewFileTask newFileTask = (NewFileTask)task;
  String fullPath = currentFile.getFullPath();
  String newFileTaskFullPath = newFileTask.currentFile.getFullPath();
  return newFileTask.currentFile.isDir() && isUnderPath(fullPath, newFileTaskFullPath);
 }

 /**
  * Containment test that accepts both / and \ as separators. With dir /a/b, path /a/b/c gives '/'
  * at index 4 and returns true, while /a/bc gives 'c' and returns false. Equal strings, or a dir
  * ending in a separator, return true once the prefix matches.
  */
 private static boolean isUnderPath(String path, String dir)
 {
  if (!path.startsWith(dir))
   return false;
  if (path.length() == dir.length() || dir.endsWith("/") || dir.endsWith("\\"))
   return true;
  char c = path.charAt(dir.length());
  return c == '/' || c == '\\';
 }

 public void run()
 {
  // cancelled is checked only on entry; a cancel after this point does not stop the send.
  if (cancelled)
   return;


  String sBDBFileName = currentFile.getFilePath();
  String sRemovePath = currentFile.getFullPath();
  String sFilePermission = currentFile.getFilePermission();
  String sExtType = currentFile.getExtType();
  String sBackupJob = currentFile.getBackupJob();
  String sBackupItem = "Current";
  // The state gives the label key, and stateMovedFile + 1 gives the error key used in the catch
  // below.
  String label = messages.getMessage("BS_GENERAL_MSG_WITH_SYMBOL", messages.getMessage(eventKey(stateMovedFile)));
  String sDisplayName = displayName(currentFile);
  String targetFullPath = displayFullPath(currentFile);
  // The totals are read from statsUpdater now, before this object is counted.
  FieldLengthParamList fieldLengthParamList = new FieldLengthParamList(backupJob, sBackupJob, sBDBFileName, sBackupItem, sRemovePath, sFilePermission, sExtType, "400", statsUpdater.getTotalCount(), statsUpdater.getFileCount(), statsUpdater.getProgressBytes(false), statsUpdater.getTotalSize());
  String message = messages.getMessage("BS_GENERAL_MSG", label, sDisplayName + " -> " + targetFullPath);
  LogItem logItem = new LogItem();
  LogMessage logMessage = new LogMessage("info", message, "mov", false);
  logItem.setMessage(logMessage);
  String sLogLine = messages.getMessage("BS_GENERAL_MSG", messages.getMessage("MOVE"), messages.getMessage("FILE"));
  FileProgressEvent progressEvent = new FileProgressEvent("mov", "[" + sLogLine + "]", sDisplayName, targetFullPath, 100);
  logItem.setUploadEvent(progressEvent);
  EventCounters eventCounters = new EventCounters();
  eventCounters.bytes = 1536L;
  eventCounters.count = 1;
  // The same fixed 1536 bytes and count of 1 are attached to the log item.
  logItem.setDialogEvent(eventCounters);

  // The block is added and the info and upload events fire before sending, so they are logged even
  // if the send fails.
  rpcSession.addFileBlock(fieldLengthParamList);
  backupSetEvent.fireLogInfoEvent(message);
  backupSetEvent.fireLogUploadEvent(progressEvent);
  try
  {
   sendBackupBlock();
   statsUpdater.countNewObject(currentFile);
  }
  catch (InterruptedExpt interruptedexception)
  {
   // Interruption returns without counting the object or logging.
   return;
  }
  catch (Throwable throwable)
  {
   statsUpdater.countObject(currentFile, false);
   String stackTrace = FileBackupException.getStackTraceText(throwable);
   message = messages.getMessage(eventKey(stateMovedFile + 1), sDisplayName + " -> " + targetFullPath, stackTrace);
   backupSetEvent.fireLogErrorEvent(message);
  }
 }
}
