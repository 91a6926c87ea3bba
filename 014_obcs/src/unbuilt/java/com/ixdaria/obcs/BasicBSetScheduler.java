/*
 * Screens backup jobs and starts each accepted one as a separate Java process. runBackup drops a
 * scheduled job started within five minutes of the last start, a manual job repeating the last job
 * id, and a server-initiated job while busy. For a scheduled job with time left before its
 * scheduled time, it starts a StopTimer and stores that timer's StopSignal in stoppers under the
 * BackupRunListener's string key. It then builds the command line from JVM settings, options and
 * install paths and gives it to ProcessLauncher with the listener set. The listener's onFinish
 * uses the same key to stop the signal.
 */
package com.ixdaria.obcs;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BasicBSetScheduler extends BaseBSetScheduler
{
  /**
   * Evaluates to RunBackupSet, since its one lowercase r is replaced. It follows the classpath in
   * every command line, so the child JVM takes it as its main class.
   */
  private static final String runBackupSetName = "runBackupSet".replace('r', 'R');

  public BasicBSetScheduler(BackupContext context, BackupSet backupSet, BackupOptions options)
  {
    super(context, backupSet, options);
  }
  
  /**
   * Synchronized, so jobs are screened and launched one at a time per scheduler and see consistent
   * lastRunTime, lastJobId and busyWarned values.
   */
  protected synchronized void runBackup(BackupJob job)
  {
    long lTime = System.currentTimeMillis();
    
    String source = "BasicBSetScheduler.runBackup";
    String backupSetName = job.backupSetName;
    
    // Manual jobs skip the time check but are dropped when their jobId equals the last one
    // launched.
    if (!job.manual) //scheduled
    {
    	// 300 * 1000 ms is five minutes, so a scheduled job arriving 240000 ms after the last
    	// start is skipped and lastRunTime stays unchanged.
    	if ((lTime - lastRunTime) < 300 * 1000/*sec*/)
    	{
    		logInfo("Last backup start within 5 minutes. Backup skipped.", source, job.backupSetName);
    		return;
    	}
    }
    else if (job.jobId == lastJobId)
    {
      //Last job
      return;
    }
    
    if ("Initiate Backup".equals(job.jobType)) {
    	if (isBusy()) {
    		// busyWarned limits the skip message to once per busy stretch; the next initiated job
    		// that finds the scheduler idle resets it.
    		if (!busyWarned) {
    			logInfo("Backup is still running. Initiated backup skipped.", source, backupSetName);
    			busyWarned = true;
    		}
    		return;
        }
        else {
        	busyWarned = false;
      	  logInfo("Wake Up ...", source, job.backupSetName);
        	logInfo("Start running server initiated backup.", source, backupSetName);
        }
    }
    else {
    	logInfo("Wake Up ...", source, job.backupSetName);
    }
    
    // Time left until the job's scheduled time; zero or less means no deadline is set.
    long maxRunInterval = job.scheduledTime - lTime;
    
    ListenerSet handlerSet = new ListenerSet();
    BackupRunListener backupRunListener = new BackupRunListener(this, backupSetName);
    handlerSet.add(backupRunListener);
    
    if (job.manual || maxRunInterval <= 0)
    {
      logInfo("This backup job will run to its completion.", source, backupSetName);
    }
    else
    {
      //scheduled backup.
      StopSignal aStopper = new StopSignal();
      StopTimer aStopTimer = new StopTimer(this, maxRunInterval, aStopper);
      aStopTimer.start();
      
      stoppers.put(backupRunListener.toString(), aStopper);
      if (debugEnabled) System.out.println("hmStopper put " + backupRunListener.toString());
      
      // Splits milliseconds into parts, e.g. 5405000 ms is 5405 s, giving 1 hr 30 min 5 sec.
      logInfo("This backup job will be interrupted if it still runs after " //
        + Long.toString(maxRunInterval / 1000 / 60 / 60) + " hr " //
        + Long.toString(maxRunInterval / 1000 / 60 % 60) + " min " //
        + Long.toString(maxRunInterval / 1000 % 60) + " sec"
        , source, backupSetName);
    }
    
    // Set only after a job passes every filter, so skipped jobs move neither the five-minute
    // window nor the repeat check.
    lastRunTime = lTime;
    lastJobId = job.jobId;
    
    logInfo("Start running backup", source, backupSetName);
    
    try
    {
      boolean bExchangeDb = "Microsoft Exchange Mail (MAPI)".equals(options.getAppType());
      JvmSettings jvm = context.getJvmSettings();
      String minHeap = jvm.getMinHeap();
      String maxHeap = jvm.getMaxHeap();
      minHeap = "-Xms" + minHeap + "m";
      maxHeap = "-Xmx" + maxHeap + "m";
      // For the Exchange MAPI app type the max heap is capped: a setting of 2048 gives -Xmx1200m,
      // 800 stays -Xmx800m, and a non-numeric value also gives -Xmx1200m.
      if (bExchangeDb)
      {
        try
        {
          int nHeapSize = Integer.parseInt(jvm.getMaxHeap());
          if (nHeapSize > 1200)
          {
            nHeapSize = 1200;
          }
          maxHeap = "-Xmx" + nHeapSize + "m";
        }
        catch (NumberFormatException ex)
        {
          maxHeap =  "-Xmx1200m";
        }
      }
      // Database argument for the child is FILE unless the job names one; the Exchange branch
      // always passes FILE.
      String dbName = "FILE";
      if (job.databaseName != null && !"".equals(job.databaseName))
      {
        dbName = job.databaseName;
      }
      String loginName = this.options.getLoginName();
      String loginPassword = this.options.getLoginPassword();
      String hostName = this.options.getHost();
      // Credentials are used only when login name and password are both non-empty,
      // AppConfig.useExtraJvmArgs() is true and the options ask to launch with credentials.
      boolean bNoLoginCrendential = (loginName == null || "".equals(loginName) //
        || loginPassword == null || "".equals(loginPassword));
      
      boolean bWithCredential = false;
      if (!bNoLoginCrendential && AppConfig.useExtraJvmArgs())
      {
        bWithCredential = options.isLaunchWithCredentials();
      }
      
      String classpath = buildClassPath();
      String extraJvmOptions = buildExtraOptions();
      // A bundled JRE under installDir is used when jrePath is set. Otherwise a plain java command
      // is used, with fixed heap flags if useSystemJava is set or with the configured heap and JVM
      // options if not.
      if (jrePath != null)
      {
        if (bExchangeDb)
        {
          // Exchange runs prefer the 32-bit JRE path when one is configured.
          String javaHome = installDir + File.separator + (jre32Path!=null ? jre32Path : jrePath);
          
          String[] shellCmdStr = new String[] { javaHome, minHeap, maxHeap, jvmOptions, extraJvmOptions,
            "-Dcom.ixdaria.obcs.sch.scheduler=true",
            "-cp", classpath, runBackupSetName, installDir, this.options.getServerName(), "FILE", configPath, options.getDebugMode(), "NO-DEBUG", job.backupSetName };
          
          // The environment stays null unless 32-bit JVM mode is on, in which case the current
          // environment with an adjusted PATH is passed.
          String[] env = null;
          if (AppConfig.use32BitJvm) {
        	  env = this.buildEnvironment();
          }
          
          if (bWithCredential)
          {
            ProcessLauncher.launch(shellCmdStr, env, processHandler, handlerSet, false, hostName, loginName, loginPassword);
          }
          else
          {
            ProcessLauncher.launch(shellCmdStr, env, processHandler, handlerSet, false);
          }
        }
        else
        {
          String javaHome = installDir + File.separator + jrePath;
          
          String[] shellCmdStr = new String[] { javaHome, minHeap, maxHeap, jvmOptions, extraJvmOptions,
            "-Dcom.ixdaria.obcs.sch.scheduler=true",
            "-cp", classpath, runBackupSetName, installDir, options.getServerName(), dbName, configPath, options.getDebugMode(), "NO-DEBUG", job.backupSetName };
          
          if (bWithCredential)
          {
            ProcessLauncher.launch(shellCmdStr, null, processHandler, handlerSet, false, hostName, loginName, loginPassword);
          }
          else
          {
            ProcessLauncher.launch(shellCmdStr, null, processHandler, handlerSet, false);
          }
        }
      }
      else if (AppConfig.useSystemJava)
      {
        // This branch ignores the configured heap settings: low memory gives a 384 MB maximum,
        // otherwise 512 MB plus a -vm value of 268435456, which is 256 * 1024 * 1024.
        if (lowMemory)
        {
          ProcessLauncher.launch(new String[] { "java",
            "-mx384m",
            extraJvmOptions,
            "-Dcom.ixdaria.obcs.sch.scheduler=true",
            "-cp", classpath, runBackupSetName, installDir, options.getServerName(), dbName, configPath, options.getDebugMode(), "NO-DEBUG", job.backupSetName }, null, processHandler, handlerSet, false);
        }
        else
        {
          ProcessLauncher.launch(new String[] { "java",
            "-mx512m",
            "-vm" + (256 * 1024 * 1024),
            extraJvmOptions,
            "-Dcom.ixdaria.obcs.sch.scheduler=true",
            "-cp", classpath, runBackupSetName, installDir, options.getServerName(), dbName, configPath, options.getDebugMode(), "NO-DEBUG", job.backupSetName }, null, processHandler, handlerSet, false);
        }
      }
      else //fall back
      {
        ProcessLauncher.launch(new String[] { "java", minHeap, maxHeap,
          jvmOptions, extraJvmOptions,
          "-Dcom.ixdaria.obcs.sch.scheduler=true",
          "-cp", classpath, runBackupSetName, installDir, options.getServerName(), dbName, configPath, options.getDebugMode(), "NO-DEBUG", job.backupSetName }, null, processHandler, handlerSet, false);
      }
		}
    catch (Exception ex)
    {
      // Any failure while building or launching the command, including settings or option lookups,
      // is logged against the backup set rather than thrown. lastRunTime and lastJobId keep their
      // new values.
      logError("Error running backup set Reason = '" + ex.getMessage() + "'.", source, backupSetName);
    }
  }
  
  /**
   * Copies the current process environment into KEY=VALUE strings and prepends the normalized
   * 32-bit JRE path to PATH so its directories are searched first. Only a key spelled exactly PATH
   * is changed.
   */
  protected String[] buildEnvironment() {
	  Map envMap = System.getenv();
	  Set es = envMap.entrySet();
	  
	  // Sized from the map and filled in iteration order, one slot per variable.
	  String[] env = new String[envMap.size()];
	  int idx=0;
	  for (Iterator iterator = es.iterator(); iterator.hasNext();) {
		Map.Entry entry = (Map.Entry)iterator.next();
		String key = (String)entry.getKey();
		String value = (String)entry.getValue();
		if (key.equals("PATH")) {
			value = PathUtil.normalize(jre32Path) + File.pathSeparator + value;
		}
		env[idx] = key + "=" + value;
		idx++;
	}
	  
	  return env;
  }
  
}
