/*
 * Carries out a move on the local copy instead of sending a move record to the server. run logs
 * the move, has localCopier transfer the file from its old path to its new one, then reports fixed
 * progress and counts the object. canProceed and the request built in the constructor come from
 * MoveFileTask; only run is replaced.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.EventCounters;
import com.ixdaria.afc.event.EventDetail;
import com.ixdaria.afc.event.TransferEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.obc.BackupItemList;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BackupOptions2;

//----------------------------------------------------------------------------
// DESCRIPTION
//
// This task moves a file to a new local location.
//----------------------------------------------------------------------------

public class LocalMoveTask extends MoveFileTask
{

public LocalMoveTask(RequestGenerator taskParams, BackupFile3 currentFile, BackupOptions2 backupOptions, ChangeFileInputBackupSet changeFileInputBackupSet, MAPIExMessageBackupManager mapiMessageBackupManager)
  throws FileTaskException
{
 super(taskParams, currentFile, backupOptions, changeFileInputBackupSet, mapiMessageBackupManager);
}

public void run()
{
 // Source and target follow the parent's pairing: getFilePath is the old location and getFullPath
 // the new one.
 String fromPath = currentFile.getFilePath();
 String toPath = currentFile.getFullPath();
 String name = displayName(currentFile);
 String fullPath = displayFullPath(currentFile);
 try
 {
  String label = messages.getMessage("BS_GENERAL_MSG", messages.getMessage("MOVE"), messages.getMessage("FILE"));
  TransferEvent transferEvent = new TransferEvent("mov", "[" + label +"]", name, fullPath, 100);
  // The log and move events fire before the transfer, so they appear even when the transfer fails.
  backupSetEvent.fireLogLocalCopyInfoEvent(transferEvent);
  backupSetEvent.fireMoveLocalEvent(currentFile);
  localCopier.transferFileWithLinks(backupJob, fromPath, toPath, currentFile.getType(), currentFile.getFilePermission(), currentFile.getExtType(), currentFile.getActualOrgFileSize(), new BackupItemList());
  EventCounters localProgressEvent = new EventCounters();
  // Fixed counters, 1536 bytes and a count of 1 for every move whatever the file size, the same
  // values MoveFileTask reports.
  localProgressEvent.bytes = 1536L;
  localProgressEvent.count = 1;
  backupSetEvent.fireSetLocalProcessEvent(localProgressEvent);
  statsUpdater.countNewObject(currentFile);
 }
 catch (Throwable throwable)
 {
  statsUpdater.countObject(currentFile, false);
  String stackTrace = FileBackupException.getStackTraceText(throwable);
  String message = toLogText(messages.getMessage("BS_EXTRA_LOCAL_PROCESS_MOVED_FILE_ERROR", name + " -> " + fullPath, stackTrace));
  backupSetEvent.fireLogErrorEvent(new EventDetail("mov", message));
 }
}
}
