/*
 * Long-running scheduler process. main reads the home path and an optional -SettingHome option,
 * and the constructor loads option files, debug output and the log writer. runScheduler refuses to
 * start while the instance lock reports another running instance; otherwise it starts the
 * running-file updater and stop detector, then loops once a minute. The loop calls
 * refreshSchedules when home.txt's timestamp changes or the reload interval passes.
 * refreshSchedules keeps one TaskThread per setting home in runningThreads and starts, keeps or
 * stops each one by login name. The helper threads reach the sleeper, lock and finished flag
 * through the static accessors.
 */
import com.ixdaria.obcs.AbstractBackupSetScheduler;
import com.ixdaria.obcs.DebugLog;
import com.ixdaria.obcs.LogWriter;
import com.ixdaria.obcs.OptionFileLoader;
import com.ixdaria.obcs.ScheduleInitException;
import com.ixdaria.obcs.ScheduleRetryException;
import com.ixdaria.obcs.ScheduleStartException;
import com.ixdaria.obcs.SchedulerIpcFiles;
import com.ixdaria.obcs.SettingHomeInfo;
import com.ixdaria.obcs.SettingHomeList;
import com.ixdaria.obcs.Settings;
import com.ixdaria.obcs.Sleeper;
import com.ixdaria.obcs.TaskThread;
import com.ixdaria.obcs.UserConfig;
import com.ixdaria.obcs.UserScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * It is used to run some backup sets according to their schedule.
 */
public class obcs
{
  /**
   * Registered only on Linux, inside runScheduler.
   */
  private final Thread shutdownHook = new ShutdownHookThread(this, "[ShutdownHook]");
  /**
   * Both helper threads are built with the scheduler and started once, after the instance lock is
   * marked running.
   */
  private Thread stopDetector = new StopDetectorThread(this,"[StopDetector]");
  private Thread runningUpdater = new RunningUpdaterThread(this,"[RunningUpdater]");

  /**
   * Relative to obcHome; info.log is written under it.
   */
  private static final String logDirPath = "log" + File.separator + "Scheduler";

  private File obcHome = null;
  private File settingHome = null;
  private File homeTxtFile = null;
  private File debugFile = null;
  private SchedulerIpcFiles instanceLock = null;

  private LogWriter logger = null;

  /**
   * Set by stop() and tested by the main loop in runScheduler.
   */
  private boolean stopped = false;
  /**
   * Set in runScheduler's finally block; RunningUpdaterThread loops until it sees true.
   */
  private boolean finished = false;

  private Sleeper sleeper = new Sleeper();
  /**
   * Holds TaskThread objects, each wrapping a UserScheduler for one setting home.
   */
  private ArrayList runningThreads = new ArrayList();
  /**
   * Reset to 10 minutes on each refresh and lowered to 5 seconds or 5 minutes when a setting home
   * fails or is not ready.
   */
  private long reloadInterval = 10 * 60 * 1000L;

  static
  {
    // set JVM to refresh DNS cache for every 3600 secs (i.e. 1 hour)
    Security.setProperty("sun.net.inetaddr.ttl", "3600");
    Security.setProperty("networkaddress.cache.ttl", "3600");
  }

  /**
   * Creates the scheduler.
   *
   * @param obcHomePath String
   * @param settingHomePath String
   */
  public obcs(String obcHomePath, String settingHomePath)
  {
    // obcHome anchors home.txt, the debug files, the lock files and the log folder.
    obcHome = new File(obcHomePath);

    homeTxtFile = new File(obcHome, "home.txt");

    if (settingHomePath != null)
    {
      settingHome = new File(settingHomePath);
    }

    Properties props = System.getProperties();

    // When settingHome is null, this File resolves afc.opt against the working directory. The
    // obcHome copy is loaded only if that file is absent, so at most one option file is applied.
    File customPropFile = new File(settingHome, "afc.opt");
    if (customPropFile.exists())
    {
      OptionFileLoader.load(props, customPropFile);
    }
    else
    {
      customPropFile = new File(obcHome, "afc.opt");
      if (customPropFile.exists())
      {
        OptionFileLoader.load(props, customPropFile);
      }
    }

    // The mere presence of a file named "debug" turns debugging on. System.out is then redirected
    // to debug.log, which is overwritten on each start.
    debugFile = new File(obcHome, "debug");
    if (debugFile.exists())
    {
      try
      {
        File debugLogFile = new File(obcHome, "debug.log");
        PrintStream debugStream = new PrintStream(new FileOutputStream(debugLogFile));
        System.setOut(debugStream);
      }
      catch (Throwable t)
      {
      }
      // Debug logging is enabled even if opening debug.log failed.
      DebugLog.enabled = true;
    }

    instanceLock = new SchedulerIpcFiles(obcHome);

    // Creates the log folder, writable by its owner only
    File lgHome = new File(obcHome, "log");
    // Permissions are set only when the folder is created here, and chmod failures are ignored.
    if (!lgHome.exists())
    {
      // chmodRecursive runs only when the folder did not exist, and any failure in it is ignored.
      lgHome.mkdirs();
      try
      {
        this.chmodRecursive(lgHome.getAbsolutePath());
      }
      catch (Exception e)
      {
      }
    }

    // The log file is log/Scheduler/info.log under obcHome; the writer thread is started in
    // runScheduler.
    logger = new LogWriter(new File(obcHome, logDirPath + File.separator + "info.log"),
                           256 * 1024L, 10, 5 * 1000L);
  }

  /**
   * Entry point of the scheduler.
   *
   * @param args String[]
   */
  public static void main(String args[])
  {
    try
    {
      // A missing first argument throws ArrayIndexOutOfBoundsException, which the catch below
      // turns into exit code -1.
      String obcHome = args[0];
      String settingHome = null;

      if (args.length >= 2)
      {
        // Look for the -SettingHome=<path> option among the remaining options
        for (int i = 1; i < args.length; i++)
        {
          String option = args[i];
          // The first option that starts with -SettingHome and has text after '=' wins.
          // "-SettingHome" alone and "-SettingHome=" are skipped, and "-SettingHome= /x " gives
          // "/x".
          if (args[i].startsWith("-SettingHome"))
          {
            int delimiterIndex = option.indexOf("=");
            if (delimiterIndex == -1 || delimiterIndex + 1 == option.length())
            {
              continue;
            }
            else
            {
              String tmpHome = option.substring(delimiterIndex + 1).trim();
              settingHome = tmpHome;
              break;
            }
          }
        }
      }

      obcs sMain = new obcs(obcHome, settingHome);
      sMain.runScheduler();
      // Exits explicitly once runScheduler returns, rather than waiting for other non-daemon
      // threads.
      System.exit(0);
    }
    catch (Throwable ex)
    {
      System.err.println("JAVA [OBC_HOME] Scheduler cannot run");
      ex.printStackTrace();
      System.exit(-1);
    }

  }

  /**
   * Runs the scheduler until a stop is requested.
   * @throws IOException thrown when there is error in reading/writing file.
   * @throws InterruptedException
   * @throws ParserConfigurationException
   * @throws SAXException
   */
  public void runScheduler() throws IOException, InterruptedException, ParserConfigurationException, SAXException
  {
    // Start the log writer
    new Thread(logger, "[Logger-obcs]").start();

    try
    {
      // On a positive check it waits 65 seconds once, longer than RunningUpdaterThread's 60-second
      // staleness window, then checks again. A second positive returns without starting the helper
      // threads, and the outer finally still closes the logger.
      if (instanceLock.isRunning())
      {
        String msg = "Another scheduler is running! Will retry in 65 seconds.";
        System.out.println(msg);
        logInfo(msg);

        sleeper.sleep(65 * 1000);

        if (instanceLock.isRunning())
        {
          msg = "This scheduler will not start. Reason: Another scheduler is running.";
          System.out.println(msg);
          logInfo(msg);
          return;
        }
      }
      // Both lock calls happen before the helper threads start, so those threads see this state
      // from their first poll.
      instanceLock.requestStop();
      instanceLock.markRunning();

      runningUpdater.start();
      stopDetector.start();

      try
      {
        logInfo("Scheduler Version='6.29.0.0'");
        logInfo("OS Name='" + Settings.osName + "'" + " Version='" + Settings.osVersion + "'");
        logInfo("Java Vendor='" + AbstractBackupSetScheduler.javaVendor + "'" + " Version='" + AbstractBackupSetScheduler.javaVersion + "'");

        // 60 000 ms between checks of home.txt and the reload timer.
        long checkInterval = 1 * 60 * 1000;
        // The baseline is taken before the initial load, so a home.txt change during that load
        // triggers a reload on the next pass.
        long homeTSLast = homeTxtFile.lastModified();

        // Initial load
        refreshSchedules(false);

        long refreshTime = System.currentTimeMillis();

        // The hook is registered after the initial load and only on Linux.
        if (Settings.isLinux)
        {
          Runtime.getRuntime().addShutdownHook(shutdownHook);
        }

        while (!stopped)
        {
          long currentTS = homeTxtFile.lastModified();
          try
          {
            // Any timestamp change, not only a newer one, triggers a reload with isReloading true,
            // which adds "Reload scheduler" log lines. A timed refresh passes false.
            if (homeTSLast != currentTS)
            {
              refreshSchedules(true);
              homeTSLast = currentTS;
            }
            else if (System.currentTimeMillis() - refreshTime >= reloadInterval)
            {
              // Because the loop sleeps 1 minute, a reloadInterval lowered to 5 seconds means a
              // retry on the next pass: 60 000 >= 5 000.
              refreshSchedules(false);
              refreshTime = System.currentTimeMillis();
            }
          }
          catch (Throwable ex)
          {
            // Re-load home.txt failed.
            // Logs the error and keeps waiting until next update.
            logError(ex.getMessage());
          }

          sleeper.sleep(checkInterval);
        }

        // Reached only after stopped is set; each remaining user schedule is stopped and joined.
        stopAllSchedules();
      }
      finally
      {
        // Set even when the loop throws, so RunningUpdaterThread can leave its loop and both joins
        // can finish.
        finished = true;
        runningUpdater.join();
        stopDetector.join();
      }
    }
    finally
    {
      // Closed last, after every log call including those from stopAllSchedules.
      logger.close();
    }
  }

  /**
   * Reloads the user schedules of all setting homes.
   *
   * @throws IOException
   * @throws ParserConfigurationException
   * @throws SAXException
   */
  public void refreshSchedules(boolean isReloading) throws IOException, ParserConfigurationException, SAXException
  {
    // note: the same user is not allowed to define in different setting home.
    HashMap userList = new HashMap();
    // Collects the threads to keep. Threads still in runningThreads at the end are the unmatched
    // ones and are stopped by stopAllSchedules before these are added back.
    ArrayList userSchedules = new ArrayList();
    this.reloadInterval = 10 * 60 * 1000; // 10 mins

    /*
     * Setting homes are processed in reverse order.
     * 
     * A duplicate username is logged and that setting home is skipped.
     */
    ArrayList list = SettingHomeList.load(obcHome, settingHome);

    // Returns before stopAllSchedules, so schedules that are already running are left untouched.
    if (list.isEmpty())
    {
      logInfo("No user defined!");
      return;
    }

    // Reverse order makes the later list entry win a duplicate login. For homes A and B with the
    // same user, B is handled first and A is rejected.
    for (int i = (list.size() - 1); i >= 0; i--)
    {
      SettingHomeInfo sInfo = (SettingHomeInfo) list.get(i);
      String currSettingHome = sInfo.getSettingHome().getAbsolutePath();
      UserConfig conf = sInfo.getConfiguration();
      // The home is skipped before removeSchedulerThread is called, so a thread already running
      // for it stays in runningThreads and is stopped at the end.
      if (conf == null)
      {
        logError(" Cannot get Configuration File in Setting home:" + currSettingHome);
        continue;
      }
      String currentUser = conf.getUser();
      String currentHost = conf.getHost();

      // Removing the thread here keeps it out of the final stopAllSchedules unless it is dropped
      // below.
      TaskThread currSchedulerThread = removeSchedulerThread(currSettingHome);

      if (currSchedulerThread == null) //Not Exist
      {
        try
        {
          UserScheduler currScheduler = new UserScheduler(sInfo);

          String loginName = currScheduler.getLoginName();

          // On a duplicate, a UserScheduler has been built but no thread is started, so
          // currSchedulerThread stays null.
          if (!userList.containsKey(loginName))
          {
            currSchedulerThread = new TaskThread(currScheduler, "[UserScheduler]");
            currSchedulerThread.start();
            userList.put(loginName, currSettingHome);
            logInfo("Start scheduler. User: '" + loginName + "'" + " Home: '" + currSettingHome + "'");
          }
          else
          {
            logError("Cannot start scheduler. User: '" + loginName + "'" + " Home: '" + currSettingHome + "'" + " Reason: Another schedule contain the same user.");
          }
        }
        catch (ScheduleRetryException ex)
        {
          // Retry soon
          reloadInterval = Math.min(reloadInterval, 5 * 1000L); // 5 secs
          // Math.min keeps the smallest interval across all homes. Once any home is retried, the
          // interval is 5 seconds and the message reads "Retry in 5 seconds".
          logError(ex.getMessage() +
                   " Retry in " + (reloadInterval / 1000L) + " seconds ..." +
                   " User: '" + currentUser + "@" + currentHost + "'" +
                   " Home: '" + currSettingHome + "'");
          continue;
        }
        catch (ScheduleInitException ex)
        {
          // This exception and ScheduleStartException leave reloadInterval unchanged.
          logError(ex.getMessage() +
                   " Retry in " + (reloadInterval / 1000L) + " seconds ..." +
                   " User: '" + currentUser + "@" + currentHost + "'" +
                   " Home: '" + currSettingHome + "'");
          continue;
        }
        catch (ScheduleStartException ex)
        {
          logError(ex.getMessage() +
                   " Retry in " + (reloadInterval / 1000L) + " seconds ..." +
                   " User: '" + currentUser + "@" + currentHost + "'" +
                   " Home: '" + currSettingHome + "'");
          continue;
        }
        catch (Throwable t)
        {
          // Other failures cap the interval at 300 seconds unless a smaller value is already set.
          reloadInterval = Math.min(reloadInterval, 5 * 60 * 1000L); // 5 mins
          logError(t.getMessage() +
                   " Retry in " + (reloadInterval / 1000L) + " seconds ..." +
                   " User: '" + currentUser + "@" + currentHost + "'" +
                   " Home: '" + currSettingHome + "'");
          continue;
        }
      }
      else //exists
      {
        UserScheduler currScheduler = (UserScheduler) currSchedulerThread.getTask();

        if (currScheduler == null)
        {
          logError(" Cannot get running Schedule" + currSettingHome);
          continue;
        }

        // A scheduler that is not ready is kept without a login check and asks for a retry within
        // 5 seconds.
        if (!currScheduler.isReady())
        {
          reloadInterval = Math.min(reloadInterval, 5 * 1000L); // 5 secs
          userSchedules.add(currSchedulerThread);
          continue;
        }

        String loginName = currScheduler.getLoginName();

        // The login is registered here, so a later home with the same user is stopped.
        if (!userList.containsKey(loginName))
        {
          if (isReloading)
          {
            logInfo("Reload scheduler. User: '" + loginName + "'" + " Home: '" + currSettingHome + "'");
          }
          userList.put(loginName, currSettingHome);
        }
        else
        {
          logInfo("Another schedule contain the same user. Stop scheduler. User: '" + loginName + "'" + " Home: '" + currSettingHome + "'");
          // The stopped thread is still added to userSchedules below.
          currScheduler.stop();
        }
      }

      // Null only when a new scheduler's login was a duplicate.
      if (currSchedulerThread != null)
        userSchedules.add(currSchedulerThread);
    }

    // Stop the remaining schedulers, which are no longer defined
    stopAllSchedules();

    // The kept threads replace the contents that stopAllSchedules just cleared.
    runningThreads.addAll(userSchedules);
  }

  //~--- private methods ------------------------------------------------------

  private void stop()
  {
    // Sets the flag the main loop tests and calls wakeUp on the sleeper that the loop waits on.
    stopped = true;
    sleeper.wakeUp();
  }

  private void stopAllSchedules()
  {
    Iterator i = runningThreads.iterator();
    while (i.hasNext())
    {
      TaskThread taskThread = (TaskThread) i.next();
      UserScheduler blocking_schedule = (UserScheduler) taskThread.getTask();

      if (blocking_schedule == null)
      {
        logError("Cannot get un-used Schedule");
      }
      else
      {
        // Each schedule is stopped and joined in turn, so the total wait is the sum of the
        // individual waits. Join failures are ignored.
        blocking_schedule.stop();

        //wait for the blocking/stop.
        try
        {
          taskThread.join();
        }
        catch (Throwable ex)
        {
        }

        String loginName = blocking_schedule.getLoginName();
        logInfo("Stop scheduler. User: '" + loginName + "'" + " Home: '" + blocking_schedule.getSettingHomePath() + "'");
      }
    }
    // The list is emptied even when some entries had no task.
    runningThreads.clear();
  }

  private TaskThread removeSchedulerThread(String currSettingHome)
  {
    // Null or empty paths match nothing.
    if (currSettingHome == null || "".equals(currSettingHome))
    {
      return null;
    }

    // Linear search by setting-home path; the first match is removed by index and returned at
    // once, so later indices shifting does not matter.
    for (int j = 0; j < runningThreads.size(); j++)
    {
      TaskThread taskThread = (TaskThread) runningThreads.get(j);
      String settingHome = ((UserScheduler) taskThread.getTask()).getSettingHomePath();
      if (currSettingHome.equals(settingHome))
      {
        //found
        runningThreads.remove(j);
        return taskThread;
      }
    }

    return null;
  }

  /**
   * Mac and Linux only: runs a recursive chmod 755 and waits for the process; its exit code is not
   * checked.
   */
  public void chmodRecursive(String dirName) throws IOException, InterruptedException
  {
    // On other platforms this does nothing.
    if (Settings.isMac || Settings.isLinux)
    {
      String cmd[] = new String[4];
      cmd[0] = "/bin/chmod";
      cmd[1] = "-R";
      cmd[2] = "755";
      cmd[3] = dirName;
      // Runs the command as an argument array with no shell; its output and errors are merged and
      // discarded.
      Process chmodRs = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      chmodRs.waitFor();
    }
  }

  private void logInfo(String message)
  {
    // Lines are a UserScheduler timestamp followed by "[info] " or "[error] " and then the
    // message.
    logger.log(com.ixdaria.obcs.UserScheduler.getLogTimestamp() + "[info] " + message);
  }

  private void logError(String message)
  {
    logger.log(com.ixdaria.obcs.UserScheduler.getLogTimestamp() + "[error] " + message);
  }
  
  //~--- get methods ----------------------------------------------------------

  static void requestStop(obcs scheduler)
  {
    scheduler.stop();
  }

  /**
   * These static accessors let the helper threads reach the private state of a given scheduler.
   */
  static Sleeper getSleeper(obcs scheduler) {
  	return scheduler.sleeper;
  }
  
  static SchedulerIpcFiles getInstanceLock(obcs scheduler) {
  	return scheduler.instanceLock;
  }
  
  static boolean isFinished(obcs scheduler) {
  	return scheduler.finished;
  }

  // The same accessors as instance methods, as the 6.5 helper threads (StopDetector,
  // RunningUpdater) call them.
  void requestStop() {
    stop();
  }

  Sleeper getSleeper() {
    return sleeper;
  }

  SchedulerIpcFiles getLock() {
    return instanceLock;
  }

  boolean isFinished() {
    return finished;
  }
}
