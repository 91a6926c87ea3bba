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
     * Shared by subclasses; LocalCopyFinishTask formats its log line with it.
     */
    protected static ObcRes obcRes = AppConfig.getObcRes();

 protected FinishFileTask(RequestGenerator taskParams, BackupFile3 currentFile)
 {
  // The last two arguments are null; run() only writes log lines and sends nothing.
  super(taskParams, currentFile, null, null);
 }

 // Waits for every pending task on a file below this path
 public boolean canProceed(TaskContext task)
 {
  if (task instanceof FileCopyTask)
  {
   FileCopyTask fileCopyTask = (FileCopyTask)task;
   String derivedTypeFromName = currentFile.getFullPath();
   String copyTaskFullPath = fileCopyTask.getCurrentFile().getFullPath();

   // This is a plain string prefix test, not a path test: with /data/a, tasks on /data/a/x and on
   // /data/ab both match.
   if (copyTaskFullPath.startsWith(derivedTypeFromName))
   {
    return true;
   }
  }
  else if (task instanceof DeleteFileTask)
  {
   DeleteFileTask deleteFileTask = (DeleteFileTask)task;
   String derivedTypeFromName = currentFile.getFullPath();
   String deleteTaskFullPath = deleteFileTask.getCurrentFile().getFullPath();

   if (deleteTaskFullPath.startsWith(derivedTypeFromName))
   {
    return true;
   }
  }
  else if (task instanceof MoveFileTask)
  {
   String derivedTypeFromName = currentFile.getFullPath();
   MoveFileTask fileMoveTask = (MoveFileTask)task;
   String fileMoveTaskFullPath = fileMoveTask.getCurrentFile().getFullPath();

   if (fileMoveTaskFullPath.startsWith(derivedTypeFromName))
   {
    return true;
   }
  }else if (task instanceof NewFileTask){
   NewFileTask newFileTask = (NewFileTask)task;
   String derivedTypeFromName = currentFile.getFullPath();
   String newFileTaskFullPath = newFileTask.getCurrentFile().getFullPath();

   if (newFileTaskFullPath.startsWith(derivedTypeFromName))
   {
    return true;
   }
  }else if (task instanceof FileUpdateTask){
   FileUpdateTask fileUpdateTask = (FileUpdateTask)task;
   String derivedTypeFromName = currentFile.getFullPath();
   String fileUpdateTaskFullPath = fileUpdateTask.getCurrentFile().getFullPath();
   if (fileUpdateTaskFullPath.startsWith(derivedTypeFromName))
   {
    return true;
   }
  }else if (task instanceof DirectoryDeleteTask){
   DirectoryDeleteTask directoryDeleteTask = (DirectoryDeleteTask)task;
   String derivedTypeFromName = currentFile.getFullPath();
   String directoryDeleteTaskFullPath = directoryDeleteTask.getCurrentFile().getFullPath();
   if (directoryDeleteTaskFullPath.startsWith(derivedTypeFromName))
   {
    return true;
   }
  }
  else if (task instanceof GenerateDeltaFileTask)
  {
   GenerateDeltaFileTask generateDeltaFileTask = (GenerateDeltaFileTask)task;
   String derivedTypeFromName = currentFile.getFullPath();
   String generateDeltaFileTaskFullPath = generateDeltaFileTask.getCurrentFile().getFullPath();
   if (generateDeltaFileTaskFullPath.startsWith(derivedTypeFromName))
   {
    return true;
   }

  }
  // Any other task type, or a path that does not start with this one, gives false.
  return false;
 }

 /**
  * Nothing to stop, since run() only fires log events.
  */
 public void cancel()
 {
 }

 public String getFullPath2()
 {
  return currentFile.getFullPath();
 }

 /**
  * Logs the display name tagged [FIN] to the hidden log and to the server log.
  */
 public void run()
 {
  String displayName = currentFile.getDisplayName();

  String sLog = "[FIN] \"" + displayName + "\"";

  backupSetEvent.fireLogHideInfoEvent(sLog);
  backupSetEvent.fireLogServerInfoEvent(sLog);
 }
}
