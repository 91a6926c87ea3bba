/*
 * Final task for one path: it logs a completion line for a finished file or directory and does
 * nothing else. canProceed compares it with other queued tasks of seven kinds and returns true
 * when their path starts with this task's path. cancel is empty because nothing is in flight to
 * stop. The constructor builds no request, so run only reads currentFile and fires events.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.util.TaskContext;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.BackupFile3;

//----------------------------------------------------------------------------
// DESCRIPTION
//
// This is a task that finishes backing up a file.
//
//----------------------------------------------------------------------------

public class FinishFileTask extends BackupRequestTask
{
    /**
     * Static and fetched once at class load, so all instances share one resource bundle.
     * LocalCopyFinishTask builds its message from it.
     */
    protected static ObcRes obcRes = AppConfig.getObcRes();

 protected FinishFileTask(RequestGenerator taskParams, BackupFile3 currentFile)
 {
  // Both nulls go to the parent's request and options slots, so this task never sends anything to
  // the server.
  super(taskParams, currentFile, null, null);
 }

 // Waits for every pending task on a file below this path
 public boolean canProceed(TaskContext task)
 {
  // The checks run in instanceof order. A LocalMoveTask is also a MoveFileTask, so it is matched
  // by the MoveFileTask branch. The match is a plain string prefix with no separator check: for
  // this path /a/b, a task on /a/bc also returns true, and so does a task on /a/b itself.
  if (task instanceof FileCopyTask)
  {
   FileCopyTask fileCopyTask = (FileCopyTask)task;
   String fullPath = currentFile.getFullPath();
   String copyTaskFullPath = fileCopyTask.getCurrentFile().getFullPath();

   if (copyTaskFullPath.startsWith(fullPath))
   {
    return true;
   }
  }
  else if (task instanceof DeleteFileTask)
  {
   DeleteFileTask deleteFileTask = (DeleteFileTask)task;
   String fullPath = currentFile.getFullPath();
   String deleteTaskFullPath = deleteFileTask.getCurrentFile().getFullPath();

   if (deleteTaskFullPath.startsWith(fullPath))
   {
    return true;
   }
  }
  else if (task instanceof MoveFileTask)
  {
   String fullPath = currentFile.getFullPath();
   MoveFileTask fileMoveTask = (MoveFileTask)task;
   String fileMoveTaskFullPath = fileMoveTask.getCurrentFile().getFullPath();

   if (fileMoveTaskFullPath.startsWith(fullPath))
   {
    return true;
   }
  }else if (task instanceof NewFileTask){
   NewFileTask newFileTask = (NewFileTask)task;
   String fullPath = currentFile.getFullPath();
   String newFileTaskFullPath = newFileTask.getCurrentFile().getFullPath();

   if (newFileTaskFullPath.startsWith(fullPath))
   {
    return true;
   }
  }else if (task instanceof FileUpdateTask){
   FileUpdateTask fileUpdateTask = (FileUpdateTask)task;
   String fullPath = currentFile.getFullPath();
   String fileUpdateTaskFullPath = fileUpdateTask.getCurrentFile().getFullPath();
   if (fileUpdateTaskFullPath.startsWith(fullPath))
   {
    return true;
   }
  }else if (task instanceof DirectoryDeleteTask){
   DirectoryDeleteTask directoryDeleteTask = (DirectoryDeleteTask)task;
   String fullPath = currentFile.getFullPath();
   String directoryDeleteTaskFullPath = directoryDeleteTask.getCurrentFile().getFullPath();
   if (directoryDeleteTaskFullPath.startsWith(fullPath))
   {
    return true;
   }
  }
  else if (task instanceof GenerateDeltaFileTask)
  {
   GenerateDeltaFileTask generateDeltaFileTask = (GenerateDeltaFileTask)task;
   String fullPath = currentFile.getFullPath();
   String generateDeltaFileTaskFullPath = generateDeltaFileTask.getCurrentFile().getFullPath();
   if (generateDeltaFileTaskFullPath.startsWith(fullPath))
   {
    return true;
   }

  }
  // Any other task type, or a path that does not start with this one, gives false.
  return false;
 }

 public void cancel()
 {
 }

 /**
  * Returns the same full path that canProceed uses as the prefix.
  */
 public String getFullPath2()
 {
  return currentFile.getFullPath();
 }

 public void run()
 {
  String displayName = currentFile.getDisplayName();

  // The display name is wrapped in literal quotes, for example [FIN] "report.txt".
  String sLog = "[FIN] \"" + displayName + "\"";

  // The same line goes to the hidden log and the server log. No stats are counted here.
  backupSetEvent.fireLogHideInfoEvent(sLog);
  backupSetEvent.fireLogServerInfoEvent(sLog);
 }
}
