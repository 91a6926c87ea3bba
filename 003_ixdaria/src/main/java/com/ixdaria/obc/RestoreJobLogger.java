/*
 * Keeps restore session logs in <log dir>/<job name>/Restore/<session name>.log. The protected
 * file constructor lets subclasses choose another folder. archiveLogs passes the <job
 * name>.restore entry of the log dir and the job's Restore folder to moveLogs.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;
import java.io.File;
import java.util.List;

/**
 * Job logger for a BackupJob during Restore
 **/
public class RestoreJobLogger extends BackupJobLogger
   {
   protected RestoreJobLogger(File f, AppConfig appCfg)
      {
      super(f, appCfg);
      }
   
   public RestoreJobLogger(String jobName, String sessionName, AppConfig appCfg)
      {
      this(new File(backupDir(jobName, appCfg), sessionName + ".log"), appCfg);
      jobId = jobName;
      this.sessionName = sessionName;
      }

   /**
    * Static, so subclasses that declare their own backupDir hide this one instead of overriding
    * it.
    */
   protected static File backupDir(String jobId, AppConfig appCfg)
      {
      File f = appCfg.getLogDir();
      f = new File(f, jobId);
      return new File(f, "Restore");
      }
   
   public static List listLogs(String jobName, AppConfig appCfg)
      {
      return listLogNames(backupDir(jobName, appCfg));
      }
   
   /**
    * Both paths come from the same log dir: for job J, <log dir>/J.restore is handed over with
    * <log dir>/J/Restore as the target.
    */
   public static void archiveLogs(String jobName, AppConfig appCfg)
      {
      File oldLogDir = appCfg.getLogDir();
      File newLogDir = new File(appCfg.getLogDir(), jobName);
      moveLogs(new File(oldLogDir, jobName + ".restore"),
                       new File(newLogDir, "Restore"));
      }
   
   protected String getThreadName()
      {
      return "[Thread-RestoreJobLogger] ";
      }   
   }
