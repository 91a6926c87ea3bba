/*
 * Keeps the log of one delete session of a backup job in <log dir>/<job name>/Delete/<session
 * name>.log; listLogs lists the log names in that folder.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;
import java.io.File;
import java.util.List;

/**
 * Job logger for a BackupJob during Delete
 *
 **/
public class DeleteJobLogger extends BackupJobLogger
   {
   public DeleteJobLogger(String jobName, String sessionName, AppConfig appCfg)
      {
      super(new File(backupDir(jobName, appCfg), sessionName + ".log"), appCfg);
      jobId = jobName;
      this.sessionName = sessionName;
      }
   
   /**
    * Static, so it hides rather than overrides any parent backupDir; the constructor and listLogs
    * here use this Delete folder.
    */
   protected static File backupDir(String jobId, AppConfig appCfg)
      {
      File f = appCfg.getLogDir();
      f = new File(f, jobId);
      return new File(f, "Delete");
      }
   
   public static List listLogs(String jobName, AppConfig appCfg)
      {
      return listLogNames(backupDir(jobName, appCfg));
      }
   
   protected String getThreadName()
      {
      return "[Thread-DeleteJobLogger] ";
      }
   }
