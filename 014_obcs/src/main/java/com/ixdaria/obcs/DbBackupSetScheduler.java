package com.ixdaria.obcs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;

/**
 * A database backup runs in two stages: a spool child process, then an upload child process. Each
 * stage is driven by its own worker thread, started in the constructor. Subclasses supply the main
 * class for each stage.
 */
public abstract class DbBackupSetScheduler extends BaseBSetScheduler
{
  private static final String lotusScriptPath = "bin" + File.separator + "RunLotusBackup.sh";

  private static String uploadMode = "UPLOAD";

  boolean stopped = false;

  boolean paused = false;

  protected DbSpoolController spoolWorker;

  protected UploadWorker uploadWorker;

  private StopSignal waitSignal = new StopSignal();

  public DbBackupSetScheduler(BackupContext context, BackupSet backupSet, BackupOptions options)
  {
    super(context, backupSet, options);
    this.spoolWorker = new DbSpoolController(this);
    this.uploadWorker = new UploadWorker(this);
    // Thread names carry the backup set id.
    new Thread(spoolWorker, "[Spooling][BSET-ID=" + backupSet.getId() + "]").start();
    new Thread(uploadWorker, "[Uploading][BSET-ID=" + backupSet.getId() + "]").start();
  }

  /**
   * Main class run by the spool child process.
   */
  public abstract String getSpoolMode();

  /**
   * Main class run by the upload child process.
   */
  public abstract String getUploadMode();

  public void stop()
  {
    // The flag is set before waitSignal is signalled, so an upload wait loop that wakes early sees
    // stopped and returns.
    stopped = true;
    waitSignal.stop();
    spoolWorker.stop();
    uploadWorker.stop();
  }

  /**
   * Unlike BasicBSetScheduler, lastRunTime and lastJobId are recorded before the busy checks. A
   * job skipped because another job is running still blocks scheduled jobs for 5 minutes and any
   * repeat of its jobId.
   */
  protected synchronized void runBackup(BackupJob job)
  {
    String source = "DBBSetScheduler.runBackup";
    long lTime = System.currentTimeMillis();
    
    if (!job.manual) //scheduled
    {
    	if ((lTime - lastRunTime) < 300 * 1000/*sec*/)
    	{
    		logInfo("Last backup start within 5 minutes. Backup skipped.", source, job.backupSetName);
    		return;
    	}
    }
    else if (job.jobId == lastJobId)
    {
      //last job
      return;
    }
    
    lastRunTime = lTime;
    lastJobId = job.jobId;
    
    // checkServerRunning lets a job skip the server-backup check; a running restore always
    // triggers it.
    if ((isServerBackupRunning() && job.checkServerRunning) || isRestoreRunning())
    {
      logInfo("Another job is still running. Backup skipped.", source,
        job.backupSetName);

      // After stop(), the skip is not reported to the server.
      if (stopped) //-- end processing -- //
      {
        return;
      }

      try
      {
        ServerLogin login = context.getServerLogin();
        String username = login.getUser();
        String password = login.getPassword();

        ServerCommand request = new SkipBackupStartCommand(username, password, this.options.getId(), this.context);

        InputStream reply = new com.ixdaria.afc.util.TolerantGZIPInputStream(request.execute());
        // Only the first reply line is read. Anything other than exactly <Reply><OK/></Reply>
        // counts as a failure.
        String replyData = new BufferedReader(new InputStreamReader(reply)).readLine();
        reply.close();

        if (!"<Reply><OK/></Reply>".equals(replyData))
        {
          throw new Exception(replyData);
        }

        // Returns only when the server accepted the skip. If reporting fails, the catch logs it
        // and execution continues to the job-type checks below.
        return;
      } catch (Exception ex)
      {
        logInfo("Unable to log skip backup to server. Error=" + ex.getMessage(), source,
          job.backupSetName);
      }
    }
    
    if ("Initiate Backup".equals(job.jobType)) 
    {
      if (isServerBackupRunning()) 
      {
        if (!busyWarned) {
        	logInfo("Backup is still running. Initiated backup skipped.", source,
          	    job.backupSetName);
        	busyWarned = true;
        }
        return;
      }
      else 
      {
      	busyWarned = false;
        logInfo("Wake Up ...", source, job.backupSetName);
      	logInfo("Start running server initiated backup.", source, job.backupSetName);
      }
    }
    else 
    {
    	logInfo("Wake Up ...", source, job.backupSetName);
    }
    
    // No stop timer here, so the spool and upload stages have no time limit.
    logInfo("This backup job will run to its completion.", source, job.backupSetName);
    
    // The same job object is queued on both workers. SpoolController calls release() on it after
    // spooling, whether spoolData returned or threw.
    BackupSpoolJob task = new BackupSpoolJob(this, job.jobType, job.backupSetName, job.databaseName);
    
    spoolWorker.addInstruction(task);
    uploadWorker.addInstruction(task);
  }
  
  void spoolData(String backupSetName, String databaseName)
  {
    String source = "DBBSetScheduler.spoolData";
    SpoolListener spoolListener = new SpoolListener(this);
    ListenerSet handlerSet = new ListenerSet();
    handlerSet.add(spoolListener);
    try
    {

      // Checked inside the try so the listener is still removed in the finally block.
      if (paused) return;

      JvmSettings jvm = context.getJvmSettings();
      String minHeap = jvm.getMinHeap();
      String maxHeap = jvm.getMaxHeap();
      minHeap = "-Xms" + minHeap + "m";
      maxHeap = "-Xmx" + maxHeap + "m";

      String[] shellCmdStrPart2 = null;
      boolean bWithCredential = false;
      String loginName = null;
      String loginPassword = null;
      String hostName = null;

      loginName = options.getLoginName();
      loginPassword = options.getLoginPassword();
      hostName = options.getHost();

      boolean bNoLoginCrendential = (loginName == null || "".equals(loginName) //
        || loginPassword == null || "".equals(loginPassword));

      if (!bNoLoginCrendential && AppConfig.useExtraJvmArgs())
      {
        bWithCredential = options.isSpoolWithCredentials();
      }

      logInfo("Spooling data ...", source, backupSetName);

      try
      {
        String classpath = buildClassPath();
        String extraJvmOptions = buildExtraOptions();

        if (jrePath != null)
        {
          // Only Lotus Domino and Lotus Notes get the special environment and JVM choice; other
          // app types use the bundled JRE directly.
          if (!"Lotus Domino".equals(options.getAppType())
                  && !"Lotus Notes".equals(options.getAppType()))
          {
            String javaHome = installDir + File.separator + jrePath;

            String[] shellCmdStr = new String[] { javaHome, minHeap, maxHeap,
              jvmOptions, extraJvmOptions, "-Dcom.ixdaria.obcs.sch.scheduler=true",
              "-cp", classpath, getSpoolMode(), installDir, options.getServerName(), backupSetName, databaseName, configPath };

            if (bWithCredential)
            {
              ProcessLauncher.launch(shellCmdStr, null, processHandler,
                handlerSet, false, hostName, loginName, loginPassword);
            }
            else
            {
              ProcessLauncher.launch(shellCmdStr, null, processHandler,
                handlerSet);
            }
          }
          else
          {
            if (AppConfig.useLdLibraryPath)
            {
              // If either Lotus path lookup throws, the value stays empty and LD_LIBRARY_PATH
              // still gets an empty entry. Example: /lib becomes /lib:.
              String newLdLibraryPath = "";
              try {
                newLdLibraryPath = newLdLibraryPath + options.getLotusPath() + ":"
                    + context.getLotusHome() + File.separator + "bin";
              } catch (IOException ex) {
                logger.log(ex.getMessage());
              }

              String[] newEnv = null;
              Map envMap = System.getenv();
              // An existing LD_LIBRARY_PATH keeps its value, with the Lotus paths appended after
              // it. Otherwise one extra entry is added, which makes the array one longer. Example:
              // /usr/lib becomes /usr/lib:<lotusPath>:<lotusHome>/bin.
              if (envMap.containsKey("LD_LIBRARY_PATH"))
              {
                newEnv = new String[envMap.size()];
                Iterator iter = envMap.keySet().iterator();
                // The iterator and the index advance together, one key per slot.
                for (int i = 0; i < envMap.size(); i++)
                {
                  String key = (String) iter.next();
                  String value = (String) envMap.get(key);
                  if (key.equals("LD_LIBRARY_PATH"))
                  {
                    value = value + ":" + newLdLibraryPath;
                  }

                  newEnv[i] = key + "=" + value;
                }
              }
              else
              {
                newEnv = new String[envMap.size() + 1];
                Iterator iter = envMap.keySet().iterator();
                for (int i = 0; i < envMap.size(); i++)
                {
                  String key = (String) iter.next();
                  String value = (String) envMap.get(key);

                  newEnv[i] = key + "=" + value;
                }

                newEnv[envMap.size()] = "LD_LIBRARY_PATH=" + newLdLibraryPath;
              }

              String javaHome;
              if (AppConfig.use32BitJvm)
              {
                if (jre32Path == null) {
                  throw new IOException("[DBBSetScheduler.spoolData] jre32 direcotry does not exist");
                }
                javaHome = installDir + File.separator + jre32Path;
              }
              else
              {
                javaHome = installDir + File.separator + jrePath;
              }

              String[] shellCmdStr = new String[] { javaHome, minHeap, maxHeap,
                jvmOptions, extraJvmOptions, "-Dcom.ixdaria.obcs.sch.scheduler=true",
                "-cp", classpath, getSpoolMode(), installDir, options.getServerName(), backupSetName, databaseName, configPath };

              if (bWithCredential)
              {
                ProcessLauncher.launch(shellCmdStr, null, processHandler, handlerSet, false, hostName, loginName, loginPassword);
              }
              else
              {
                ProcessLauncher.launch(shellCmdStr, newEnv, processHandler, handlerSet);
              }
            }
            else
            {
              //locate native jvm
              
              int isNativeVM = 0;
              if ("Lotus Domino".equals(options.getAppType())) {
            	  isNativeVM = LotusEnvironment.getArchitecture("Domino");
              }
              else {
            	  isNativeVM = LotusEnvironment.getArchitecture("Notes");
              }
              // A zero result from locate counts as a native JVM. Only then, together with the
              // 32-bit setting, is the 32-bit JRE chosen.
              boolean bIsNativeJvm = (0 == isNativeVM);
            
              String javaHome;
              if (AppConfig.use32BitJvm && bIsNativeJvm)
              {
                if (jre32Path == null) {
                  throw new IOException("[DBBSetScheduler.spoolData] JVM32 direcotry does not exist");
                }
                javaHome = installDir + File.separator + jre32Path;
              }
              else
              {
                javaHome = installDir + File.separator + jrePath;
              }

              String[] shellCmdStr = new String[] { javaHome, minHeap, maxHeap,
                jvmOptions, extraJvmOptions, "-Dcom.ixdaria.obcs.sch.scheduler=true",
                "-cp", classpath, getSpoolMode(), installDir, options.getServerName(), backupSetName, databaseName, configPath };

              if (bWithCredential)
              {
                ProcessLauncher.launch(shellCmdStr, null, processHandler, handlerSet, false, hostName, loginName, loginPassword);
              }
              else
              {
                ProcessLauncher.launch(shellCmdStr, null, processHandler, handlerSet);
              }
            }
          }
        }
        else 
        {
          if (AppConfig.useSystemJava) {
            ProcessLauncher.launch(new String[]
              {
                "java",
                minHeap,
                maxHeap,
                jvmOptions,
                extraJvmOptions,
                "-Dcom.ixdaria.obcs.sch.scheduler=true",
                "-cp",
                classpath,
                getSpoolMode(),
                installDir,
                options.getServerName(),
                backupSetName,
                databaseName,
                configPath
              }, null, processHandler, handlerSet);
          }
          else {
            ProcessLauncher.launch(new String[]
              {
                "java",
                minHeap,
                maxHeap,
                jvmOptions,
                extraJvmOptions,
                "-Dcom.ixdaria.obcs.sch.scheduler=true",
                "-cp",
                classpath,
                getSpoolMode(),
                installDir,
                options.getServerName(),
                backupSetName,
                databaseName,
                configPath
              }, null, processHandler, handlerSet);
          }
        }
      }
      catch (InterruptedException ex)
      {
      }
      catch (Exception ex)
      {
        String errMesg = "Error spooling data. Reason='" + ex.getMessage() + "'";
        // The stack trace goes to standard error as well as to the error log.
        ex.printStackTrace();
        logError(errMesg, source, backupSetName);
      }
      finally
      {
        // Logged even after an exception or an interrupt.
        logInfo("Finished spooling data", source, backupSetName);
      }
    }
    finally {
      handlerSet.remove(spoolListener);
    }
  }

  /**
   * Waits until isBusy() clears, checking every 30 seconds, then runs the upload child process.
   * stop() ends the wait without uploading.
   */
  void uploadData(String backupSetName, String databaseName)
  {
    String source = "DBBSetScheduler.uploadData";
    UploadListener uploadListener = new UploadListener(this);
    ListenerSet handlerSet = new ListenerSet();
    handlerSet.add(uploadListener);
    try
    {

      if (paused) return;

      while (!stopped)
      {
        if (isBusy())
        {
          //nothing to do here, just wait.
          logInfo("Another backup is in progress. Uploading is deferred. Retry in "
            + Long.toString(30) + " sec", source, backupSetName);
          // stop() signals waitSignal, so this wait can end before 30 seconds are up.
          waitSignal.waitFor(30 * 1000);
        }
        else
        {
          break;
        }
      }
      // Tells a stop apart from a normal break out of the wait loop.
      if (stopped)
      {
        return;
      }

      JvmSettings jvm = context.getJvmSettings();
      String minHeap = jvm.getMinHeap();
      String maxHeap = jvm.getMaxHeap();
      minHeap = "-Xms" + minHeap + "m";
      maxHeap = "-Xmx" + maxHeap + "m";

      boolean bWithCredential = false;
      String loginName = null;
      String loginPassword = null;
      String hostName = null;

      loginName = options.getLoginName();
      loginPassword = options.getLoginPassword();
      hostName = options.getHost();

      boolean bNoLoginCrendential = (loginName == null || "".equals(loginName) //
        || loginPassword == null || "".equals(loginPassword));

      if (!bNoLoginCrendential && AppConfig.useExtraJvmArgs())
      {
        // Upload checks isLaunchWithCredentials, while spooling checks isSpoolWithCredentials.
        bWithCredential = options.isLaunchWithCredentials();
      }

      logInfo("Uploading data ...", source, backupSetName);

      try
      {
        String classpath = buildClassPath();
        String extraJvmOptions = buildExtraOptions();

        if (jrePath != null)
        {
          if (!"Lotus Domino".equals(options.getAppType())
                  && !"Lotus Notes".equals(options.getAppType()))
          {
            String javaHome = installDir + File.separator + jrePath;

            String[] shellCmdStr = new String[] { javaHome, minHeap, maxHeap,
              jvmOptions, extraJvmOptions, "-Dcom.ixdaria.obcs.sch.scheduler=true",
              "-cp", classpath, getUploadMode(), installDir, options.getServerName(), backupSetName, databaseName, configPath };

            if (bWithCredential)
            {
              ProcessLauncher.launch(shellCmdStr, null,
                processHandler, handlerSet, false,
                hostName, loginName, loginPassword);
            }
            else
            {
              ProcessLauncher.launch(shellCmdStr, null, processHandler, handlerSet);
            }
          }
          else
          {
            String lotusHome = installDir + File.separator;

            if (AppConfig.useLdLibraryPath)
            {
              String newLdLibraryPath = "";
              try {
                newLdLibraryPath = newLdLibraryPath + options.getLotusPath() + ":" + context.getLotusHome() + File.separator + "bin";
              } catch (IOException ex) {
                logger.log(ex.getMessage());
              }

              String[] newEnv = null;
              Map envMap = System.getenv();
              Iterator iter = envMap.entrySet().iterator();
              // Here the Lotus paths go in front of the existing value, joined with
              // File.pathSeparator. Example: /usr/lib becomes
              // <lotusPath>:<lotusHome>/bin:/usr/lib.
              if (envMap.containsKey("LD_LIBRARY_PATH"))
              {
                newEnv = new String[envMap.size()];
                for (int i = 0; i < envMap.size(); i++)
                {
                  Map.Entry entry = (Map.Entry) iter.next();
                  String key = (String) entry.getKey();
                  String value = (String) entry.getValue();
                  if (key.equals("LD_LIBRARY_PATH"))
                  {
                    value = newLdLibraryPath + File.pathSeparator + value;
                  }
                  
                  newEnv[i] = key + "=" + value;
                }
              }
              else
              {
                newEnv = new String[envMap.size() + 1];
                for (int i = 0; i < envMap.size(); i++)
                {
                  Map.Entry entry = (Map.Entry) iter.next();
                  String key = (String) entry.getKey();
                  String value = (String) entry.getValue();
                  
                  newEnv[i] = key + "=" + value;
                }
                
                newEnv[envMap.size()] = "LD_LIBRARY_PATH=" + newLdLibraryPath;
              }

              String javaHome;
              if (AppConfig.use32BitJvm)
              {
                if (jre32Path == null) {
                  throw new IOException("[DBBSetScheduler.spoolData] JRE32 direcotry does not exist");
                }
                javaHome = installDir + File.separator + jre32Path;
              }
              else
              {
                javaHome = installDir + File.separator + jrePath;
              }
              
              String[] shellCmdStr = new String[] { javaHome, minHeap, maxHeap,
                jvmOptions, extraJvmOptions, "-Dcom.ixdaria.obcs.sch.scheduler=true",
                "-cp", classpath, getUploadMode(), installDir, options.getServerName(), backupSetName, databaseName, configPath };

              if (bWithCredential)
              {
                ProcessLauncher.launch(shellCmdStr, newEnv, processHandler, handlerSet, false, hostName, loginName, loginPassword);
              }
              else
              {
                ProcessLauncher.launch(shellCmdStr, newEnv, processHandler, handlerSet);
              }
            }
            else
            {
              //locate native jvm
              
              int isNativeVM = 0;
              if ("Lotus Domino".equals(options.getAppType())) {
            	  isNativeVM = LotusEnvironment.getArchitecture("Domino");
              }
              else {
            	  isNativeVM = LotusEnvironment.getArchitecture("Notes");
              }
              // A zero result from locate counts as a native JVM.
              boolean bIsNativeJvm = (0 == isNativeVM);
              
              String javaHome;
              if (AppConfig.use32BitJvm && bIsNativeJvm)
              {
                if (jre32Path == null) {
                  throw new IOException("[DBBSetScheduler.spoolData] JVM32 direcotry does not exist");
                }
                javaHome = installDir + File.separator + jre32Path;
              }
              else
              {
                javaHome = installDir + File.separator + jrePath;
              }
              
              String[] shellCmdStr = new String[] { javaHome, minHeap, maxHeap,
                jvmOptions, extraJvmOptions, "-Dcom.ixdaria.obcs.sch.scheduler=true",
                "-cp", classpath, getUploadMode(), installDir, options.getServerName(), backupSetName, databaseName, configPath };

              if (bWithCredential)
              {
                ProcessLauncher.launch(shellCmdStr, null, processHandler, handlerSet, false, hostName, loginName, loginPassword);
              }
              else
              {
                ProcessLauncher.launch(shellCmdStr, null, processHandler, handlerSet);
              }
            }
          }
        }
        else //fall back
        {
          if (AppConfig.useSystemJava) {
            ProcessLauncher.launch(new String[]
              {
                "java",
                minHeap,
                maxHeap,
                jvmOptions,
                extraJvmOptions,
                "-Dcom.ixdaria.obcs.sch.scheduler=true",
                "-cp",
                classpath,
                getUploadMode(),
                installDir,
                options.getServerName(),
                backupSetName,
                databaseName,
                configPath
              }, null, processHandler, handlerSet);
          }
          else {
            ProcessLauncher.launch(new String[]
              {
                "java",
                minHeap,
                maxHeap,
                jvmOptions,
                extraJvmOptions,
                "-Dcom.ixdaria.obcs.sch.scheduler=true",
                "-cp",
                classpath,
                getUploadMode(),
                installDir,
                options.getServerName(),
                backupSetName,
                databaseName,
                configPath
              }, null, processHandler, handlerSet);
          }
        }
      }
      catch (InterruptedException ex)
      {
      }
      catch (Exception ex)
      {
        String errMesg = "[DBBackupSetScheduler.uploadData] Error uploading data. Reason = '"
          + ex.getMessage() + "'.";
        logError(errMesg, source, backupSetName);
      }
      finally
      {
        logInfo("Finished uploading data", source, backupSetName);
      }
      
    }
    finally {
      handlerSet.remove(uploadListener);
    }
  }

  /**
   * True only when the base scheduler is busy and the job mode is UPLOAD. If reading the mode
   * throws, the result is false.
   */
  protected boolean isBusy()
  {
    String mode = "";
    
    try
    {
      mode = jobInfo.getMode();
      return super.isBusy() && uploadMode.equals(mode);
    }
    catch (Exception ex)
    {
    }

    return super.isBusy() && false;
  }
  
  /**
   * Uses the base busy state, with no mode filter.
   */
  protected boolean isServerBackupRunning()
  {
    return super.isBusy();
  }
  
  private static String restoreMode = "RESTORE";
  /**
   * True only when the base scheduler is busy in RESTORE mode; false if the mode cannot be read.
   */
  protected boolean isRestoreRunning()
  {
    String mode = "";
    
    try
    {
      mode = jobInfo.getMode();
      return super.isBusy() && restoreMode.equals(mode);
    }
    catch (Exception ex)
    {
    }
    
    return super.isBusy() && false;
  }
}
