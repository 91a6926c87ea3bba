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

/**
 * This replaces the upload run entirely. The local copier does the move, and there is no cancelled
 * check.
 */
public void run()
{
 String s2 = currentFile.deriveTypeFromName();
 String s3 = currentFile.getFullPath();
 String s4 = displayName(currentFile);
 String s5 = displayFullPath(currentFile);
 try
 {
  String s7 = messages.getMessage("BS_GENERAL_MSG", messages.getMessage("MOVE"), messages.getMessage("FILE"));
  TransferEvent transferEvent = new TransferEvent("mov", "[" + s7 +"]", s4, s5, 100);
  backupSetEvent.fireLogLocalCopyInfoEvent(transferEvent);
  // The events fire before moveFile, so they are logged even if the move throws.
  backupSetEvent.fireMoveLocalEvent(currentFile);
  localCopier.transferFileWithLinks(backupJob, s2, s3, currentFile.getType(), currentFile.getFilePermission(), currentFile.getExtType(), currentFile.getActualOrgFileSize(), new BackupItemList());
  EventCounters localProgressEvent = new EventCounters();
  localProgressEvent.bytes = 1536L;
  localProgressEvent.count = 1;
  backupSetEvent.fireSetLocalProcessEvent(localProgressEvent);
  statsUpdater.countNewObject(currentFile);
 }
 catch (Throwable throwable)
 {
  // Any failure, interrupts included, marks the file incomplete and logs a moved-file error.
  statsUpdater.countObject(currentFile, false);
  String s8 = FileBackupException.getStackTraceText(throwable);
  String s7 = toLogText(messages.getMessage("BS_EXTRA_LOCAL_PROCESS_MOVED_FILE_ERROR", s4 + " -> " + s5, s8));
  backupSetEvent.fireLogErrorEvent(new EventDetail("mov", s7));
 }
}
}
