/*
 * Local-copy variant of the finish task. It keeps the prefix match, the empty cancel and
 * getFullPath2 from FinishFileTask. It swaps the seven task types that canProceed matches for the
 * local-copy ones and logs its completion line in the local-copy message format.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.util.TaskContext;
import com.ixdaria.obc.BackupFile3;

//----------------------------------------------------------------------------
// DESCRIPTION
//
// This is a task that finishes local copying a file.
//----------------------------------------------------------------------------

public class LocalCopyFinishTask extends FinishFileTask
{
 public LocalCopyFinishTask(RequestGenerator taskParams, BackupFile3 currentFile)
 {
  super(taskParams, currentFile);
 }

 public boolean canProceed(TaskContext task)
 {
  // The prefix test has no separator check, so for this path /data a task on /database/x also
  // returns true. A plain MoveFileTask is not matched, only LocalMoveTask. Types outside these
  // seven fall through to false.
  if (task instanceof LocalCopyTask)
  {
   LocalCopyTask localCopyTask = (LocalCopyTask)task;
   String fullPath = currentFile.getFullPath();
   String localCopyTaskFullPath = localCopyTask.getCurrentFile().getFullPath();
   if (localCopyTaskFullPath.startsWith(fullPath)) return true;
  }
  else if (task instanceof LocalDeleteTask)
  {
   LocalDeleteTask localDeleteTask = (LocalDeleteTask)task;
   String fullPath = currentFile.getFullPath();
   String localDeleteTaskFullPath = localDeleteTask.getCurrentFile().getFullPath();
   if (localDeleteTaskFullPath.startsWith(fullPath)) return true;
  }
  else if (task instanceof LocalMoveTask)
  {
   String fullPath = currentFile.getFullPath();
   LocalMoveTask fileMoveTask = (LocalMoveTask)task;
   String fileMoveTaskFullPath = fileMoveTask.getCurrentFile().getFullPath();
   if (fileMoveTaskFullPath.startsWith(fullPath)) return true;
  }else if (task instanceof NewFileBackupTask){
   NewFileBackupTask newFileTask = (NewFileBackupTask)task;
   String fullPath = currentFile.getFullPath();
   String newFileTaskFullPath = newFileTask.getCurrentFile().getFullPath();
   if (newFileTaskFullPath.startsWith(fullPath)) return true;
  }else if (task instanceof DirectoryUpdateTask){
   DirectoryUpdateTask directoryUpdateTask = (DirectoryUpdateTask)task;
   String fullPath = currentFile.getFullPath();
   String directoryUpdateTaskFullPath = directoryUpdateTask.getCurrentFile().getFullPath();
   if (directoryUpdateTaskFullPath.startsWith(fullPath)) return true;
  }else if (task instanceof DirectoryMoveTask){
   DirectoryMoveTask directoryMoveTask = (DirectoryMoveTask)task;
   String fullPath = currentFile.getFullPath();
   String directoryMoveTaskFullPath = directoryMoveTask.getCurrentFile().getFullPath();
   if (directoryMoveTaskFullPath.startsWith(fullPath)) return true;
  }else if (task instanceof GenerateDeltaFileTask){
   GenerateDeltaFileTask generateDeltaFileTask = (GenerateDeltaFileTask)task;
   String fullPath = currentFile.getFullPath();
   String generateDeltaFileTaskFullPath = generateDeltaFileTask.getCurrentFile().getFullPath();
   if (generateDeltaFileTaskFullPath.startsWith(fullPath)) return true;
  }
  return false;
 }

 public void run()
 {
  String displayName = currentFile.getDisplayName();
  String sLog = "[LCFIN] \"" + displayName + "\"";
  // Uses the static obcRes from FinishFileTask, not messages. An example of the wrapped text is
  // [LCFIN] "a.txt" behind the local-copy label.
  String message = obcRes.getMessage("BS_GENERAL_MSG", obcRes.getMessage("BS_LOCAL_COPY"), sLog); // use BS_GENERAL_MSG format
  backupSetEvent.fireLogHideInfoEvent(message);
  backupSetEvent.fireLogServerInfoEvent(message);
 }
}
