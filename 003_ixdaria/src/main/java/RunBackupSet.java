import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.afc.lotus.LotusExpt;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.afc.microsoft.SQLServerExpt.UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.SystemStateExpt.SystemStateNotAvailable;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.file.BackupRequestTask;
import com.ixdaria.obc.ui.BackupSetListener;
import com.ixdaria.obc.LocaleHelper;
import com.ixdaria.obc.Platform;
import com.ixdaria.obc.ConnectionException;
import com.ixdaria.obc.ResourceException;
import com.ixdaria.obc.BackupSetCmd;
import com.ixdaria.obc.BackupTask;
import com.ixdaria.obc.HyperVSecondaryTask;
import com.ixdaria.obc.MySQLBackupCmd;
import com.ixdaria.obc.OracleBackupCmd;
import com.ixdaria.obc.ShadowProtectBackup;
import com.ixdaria.obc.SystemStateBackup;
import com.ixdaria.obc.VMwareUploadCmd;
import com.ixdaria.obc.MAPIManagerFactory;
import com.ixdaria.obc.LotusPrimaryTask;
import com.ixdaria.obc.LotusAltPrimaryTask;
import com.ixdaria.obc.ExchangePrimaryTask;
import com.ixdaria.obc.SqlPrimaryTask;
import com.ixdaria.obc.MySqlBackupLogic;
import com.ixdaria.obc.OracleDbBackupLogic;
import com.ixdaria.obc.SystemStateBackupLogic;
import com.ixdaria.obc.LotusSecondaryTask;
import com.ixdaria.obc.LotusAltSecondaryTask;
import com.ixdaria.obc.MapiSecondaryTask;
import com.ixdaria.obc.ExchangeSecondaryTask;
import com.ixdaria.obc.SqlSecondaryTask;
import com.ixdaria.obc.FileSecondaryTask;
import com.ixdaria.obc.InventoryException;
import com.ixdaria.obc.TimeoutException;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.VMwareUtil;
import com.ixdaria.obc.LoginException;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.EventListener;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The RunBackupSet class is used to run a backup set.
 */
public class RunBackupSet
extends BackupSetHelper
{ //Main class
  /**
   * These stay at their defaults until runBackupJob reads the configuration.
   */
  private Locale         locale = LocaleHelper.DEFAULT_LOCALE;
  private boolean        ready = true;
  private BackupSet backupSet = null;
  private EventListener  listener = new BackupSetEventLogger(this);
  
  /**
   * Fixed at class load. True only on Windows with the property set to "true" in any case.
   */
  private static final boolean uiMode = Platform.isWindows && "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.UI"));
  
  /**
   * Shared stdin reader used for the console confirmation prompt. It is the backup-type prompt's
   * reader, so neither buffers ahead and swallows the other's answers.
   */
  private static BufferedReader stdinReader = BackupTypePrompt.STDIN;
  
  /**
   * Private Method getBackupType
   * ---------------------------------------------------------------------------
   * Returns the backup type string depending on the BackupSet type.
   * @param bSet the BackupSet
   * @return String
   */
  private static String getBackupType(BackupSet bSet) throws Throwable
  { //Private Method getBackupType

    String sType = bSet.getType();

    // These types always get an empty backup type, even in UI mode, so they never open the dialog.
    if ("FILE".equals(sType) ||
        "Lotus Notes".equals(sType) ||
        "Microsoft Exchange Mail".equals(sType) ||
        "Microsoft Exchange Mail (MAPI)".equals(sType) ||
        "MySQL".equals(sType) ||
        "System State".equals(sType) ||
        "Microsoft Windows System Backup".equals(sType) ||
        "Microsoft Windows Virtualization".equals(sType) ||
        "VMware Virtualization".equals(bSet.getType()))
      { //
        return "";
      }
    else if (uiMode)
      { //UI MODE
        return showBackupTypeDialog(bSet);
      }
    else if ("Lotus Domino".equals(sType))
      { //
        return MSSQLBackupTypeName.getBackupTypeName(bSet);
      }
    else if ("Microsoft Exchange Server".equals(sType))
      { //
        return ExchangeBackupTypeName.getBackupTypeName(bSet);
      }
    else if ("Microsoft SQL Server".equals(sType))
      { //
        return BackupSetTypeLabel.describeType(bSet);
      }
    else if ("Oracle Database Server".equals(sType))
      { //
        return DatabaseOrLogLabel.describeType(bSet);
      }
    else if ("ShadowProtect Bare Metal".equals(sType))
      { //
        return BackupSetTypeCaption.describeType(bSet);
      }

    // An unrecognised type gets an empty backup type.
    return "";
  } //Private Method getBackupType
  
  /**
   * Shows the Backup Type Dialog Window from an UI Backup Set
   * to get the backup type and label info
   * @param bSet Backup Profile
   * @return Backup label
   */
  private static String showBackupTypeDialog(BackupSet bSet)
  {
    try
    {
      int iRC;
      String sLabel = null;
      //The dialog class is loaded by reflection
      Frame objFrame = new Frame();
      objFrame.setName("Backup Type Dialog");
      Class c = objFrame.getClass();
      Class[] types = new Class[]{c};
      Object[] args = new Object[]{objFrame};
      String strDialogClass = "com.ixdaria.obc.ui.window.JBackupTypeSelectDialog";

      // The dialog class is looked up by name at run time. It must have a public constructor
      // taking one Frame and must implement BackupSetListener, or newInstance or the cast fails
      // and is rethrown.
      Class classDialog = Class.forName(strDialogClass);
      Constructor dialogConstructor = classDialog.getConstructor(types);
      BackupSetListener dialog = (BackupSetListener)dialogConstructor.newInstance(args);
      
      dialog.onSetSelected(bSet);
      
      iRC = dialog.getSelectedType();
      
      // The frame is disposed before the result is checked, so both outcomes release it.
      objFrame.dispose();
      
      // Only a result of 1 counts as a selection. Any other value aborts the backup with an
      // exception.
      if (iRC == 1)
      { //Backup selected
        sLabel = dialog.getLabel();
      } //Backup selected
      else
      { //No selection
        throw new Exception("BackupSet cannot run without set backup type");
      } //No selection
      
      return sLabel;
    }
    catch (Throwable t)
    {
      // Every failure reaches the caller unchanged, checked ones included, even though none is
      // declared. This covers the no-selection exception thrown above.
      throw rethrow(t);
    }
  }
  
  /**
   * Private Method hasNoFilesSelected
   * ---------------------------------------------------------------------------
   * Returns TRUE if the BackupSet does not have any selected files.
   * @param backupSet the BackupSet
   * @return boolean
   */
  private static boolean hasNoFilesSelected(BackupSet backupSet)
  { //Private Method hasNoFilesSelected
    // System State is never treated as empty. Exchange Server counts an information store
    // selection instead of the selected-database list.
    if ("System State".equals(backupSet.getType()))
    { //System State
      return false;
    } //System State
    else if ("Microsoft Exchange Server".equals(backupSet.getType()))
    { //Microsoft Exchange
      //Checks if there is files or information store selected for Exchange
      return backupSet.getSelectedFiles().isEmpty() &&
             (backupSet.isDatabaseSelected() == false);
    } //Microsoft Exchange
    return (backupSet.getSelectedFiles().isEmpty() &&
            (backupSet.getSelectedDatabases().isEmpty()));
  } //Private Method hasNoFilesSelected

  
    /**
   * Private Method runBackupJob
   * ---------------------------------------------------------------------------
   * @param config the user configurations
   * @param sBSetName the user selected BackupSet
   */
  private void runBackupJob(AppConfig config,
                            String sBSetName,
                            String sBackupJob,
                            String sBackupType,
                            String sDeltaMode,
                            boolean bDebugMode)
    throws LotusExpt,
          MSExchangeExpt,
          MSVMExpt,
          UnableToLoadLibrary,
          SystemStateNotAvailable,
          ConnectionException,
          ResourceException,
          InventoryException,
          TimeoutException,
          LoginException,
          IOException,
          InterruptedException,
          SQLException,
          Throwable
  { //Private Method runBackupJob
    // A fresh event is created per job. The listener is attached here and detached in finally.
    BackupSetEvent event = new BackupSetEvent();
    event.addListener(listener);
    try
    { //
      //Retrieve Language and System Information
      locale = LocaleHelper.getLocale(config.getUserConfig().getLanguage());
      ready = config.getSysConfig().isHourInDay();
      //Retrieve the user-specified BackupSet
      loadProfileWithRetry(config);
      backupSet = findBackupSet(config, sBSetName);
      if (backupSet == null)
        { //
          //Stop if the name is wrong
          System.out.println("Failed to get Backup Set '" + sBSetName + "'.");
          // This returns normally, and backupSet stays null, so main skips its delayed exit.
          return;
        } //Set not found
      // The argument may be a name or an ID. From here on, the set's real name is used in messages
      // and logs.
      sBSetName = backupSet.getName();
      String sHostName = Platform.getHostName();
      if (BackupSetCmd.schedulerEnabled && !backupSet.isScheduled())
        { //Set not scheduled on this host
          //Stop if the BackupSet is not scheduled to run
          System.out.println("Scheduled backup is not enabled to run on this machine, '" + sHostName + "'.");
          return;
        } //Set not scheduled on this host
      
      //Enables the backup privilege
      BackupRequestTask.enableBackupPrivilege2(backupSet, event);
      
      //Turn on DEBUG mode by command line parameter
      if (bDebugMode) BackupLogger.debug = bDebugMode;
      
      String sSource = "RunBackupSet.runBackupJob";
      //Debug information
      BackupLogger.log(sSource, "sBSetName: " + sBSetName);
      BackupLogger.log(sSource, "sBackupJob: " + sBackupJob);
      BackupLogger.log(sSource, "sBackupType: " + sBackupType);
      BackupLogger.log(sSource, "sDeltaMode: " + sDeltaMode);
      BackupLogger.log(sSource, "bDebugMode: " + bDebugMode);
      BackupLogger.log(sSource, "isScheduleRun: " + backupSet.isScheduled());
      BackupLogger.log(sSource, "isOfflineBackupEnabled: " + backupSet.isOfflineBackupEnabled());
      BackupLogger.log(sSource, "isEnablelogoutMode: " + backupSet.isLogoutModeEnabled());
      
      // The prompt appears only when the property is not "true", the run is not standalone, and
      // the set is not scheduled and has offline and logout modes off. With the scheduler enabled,
      // unscheduled sets have already returned above.
      if (!"true".equalsIgnoreCase(System.getProperty("RunBackupSet.suppressConfirm")) &&   // Suppresses the confirmation prompt
          !config.isStandalone() &&                                                         // No confirmation for standalone mode
          !backupSet.isScheduled() &&
          !backupSet.isOfflineBackupEnabled() &&
          !backupSet.isLogoutModeEnabled())
        { // Host check
          if (uiMode)
          { // UI MODE
            ObcRes obcRes = AppConfig.getObcRes();
            String sMsg = obcRes.getMessage("BS_HOST_NOT_MATCH_SCHEDULEHOST_CONFIRM", sHostName) +
                          "\n\n" +
                          obcRes.getMessage("BS_HOST_NOT_MATCH_SCHEDULEHOST_CONFIRM_QUESTION", sBSetName);
            String sTitle = obcRes.getMessage("BS_HOST_NOT_MATCH_SCHEDULEHOST_TITLE", sBSetName);
            int iRet = JOptionPane.showConfirmDialog(null, sMsg, sTitle, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // No, or closing the dialog, cancels without running anything.
            if (iRet != JOptionPane.YES_OPTION) return;
          } // UI MODE
          else
          { // CONSOLE MODE
            System.out.println("Scheduled backup is not enabled to run on this machine, '" + sHostName + "'.");
            System.out.print("Do you want to run the backup set '" + sBSetName + "'? Y(es)/N(o) >> ");
            // The answer is lowercased and trimmed, so "Y" or " yes " proceed. Any other answer
            // cancels.
            String sAnswer = stdinReader.readLine();
            sAnswer = (sAnswer == null) ? "" : sAnswer.toLowerCase().trim();
            if (!"y".equals(sAnswer) && !"yes".equals(sAnswer))
              { //User cancel
                return;
              } //User cancel
          } // CONSOLE MODE
        } // Host check
        
      // This is checked after confirmation, so a user may confirm and then get this error with
      // nothing run.
      if (RunBackupSet.hasNoFilesSelected(backupSet))
        { //No Files
          String sMsg = "There are no files selected in backup set '" + sBSetName + "'";
          if (uiMode)
            { //UI MODE
              JOptionPane.showMessageDialog(null, sMsg, "Error", JOptionPane.ERROR_MESSAGE);
            } //UI MODE
          else System.err.println(sMsg);
          return;
        } //No Files
      //Run selected jobs with default backup type
      BackupLogger.log("RunBackupSet", "Running [" + backupSet.getName() + "] ");
      // An empty type is resolved from the set. In UI mode this may open the dialog and throw if
      // nothing is chosen.
      if (sBackupType == null || "".equals(sBackupType))
        { //
          sBackupType = getBackupType(backupSet);
        } //
      // A blank or whitespace-only job falls back to the set's default job.
      if (sBackupJob == null || "".equals(sBackupJob.trim()))
        {
          sBackupJob = backupSet.getDefaultBackupJob();
        }
      if ("Lotus Domino".equals(backupSet.getType()))
        { //Repl
          try
            { //
              runTasks(
                  new LotusPrimaryTask(config,backupSet, sBackupJob, sBackupType, event),
                  new LotusSecondaryTask(config, backupSet, sBackupJob, sBackupType, event, sDeltaMode));
            } //
          finally
            { //
              // Released in finally so the manager is freed even when a task throws.
              LotusBackupManager.releaseManager();
            } //
        } //Repl
      else if ("Lotus Notes".equals(backupSet.getType()))
        { //Alt
          try
            { //
              runTasks(
                  new LotusAltPrimaryTask(config,backupSet, sBackupJob, sBackupType, event), 
                  new LotusAltSecondaryTask(config, backupSet, sBackupJob, sBackupType, event, sDeltaMode));

            } //
          finally
            { //
              LotusBackupManager.releaseManager();
            } //
        } //Alt
      else if ("Microsoft SQL Server".equals(backupSet.getType()))
        { //
          runTasks(
              new SqlPrimaryTask(config,backupSet, sBackupJob, sBackupType, event), 
              new SqlSecondaryTask(config, backupSet, sBackupJob, sBackupType, event, sDeltaMode));
        } //
      else if ("Microsoft Exchange Mail".equals(backupSet.getType()))
        { //
        System.out.println("This type of backupSet is currently depercated");
        // System.exit does not return, so the finally block below (listener removal and profile
        // reload) does not run for this type.
        System.exit(-1);    
        } //
      else if ("Microsoft Exchange Mail (MAPI)".equals(backupSet.getType()))
      { //
          // The manager is created outside the try. If creation throws, there is no session to
          // release.
          MAPIExMessageBackupManager mapiManager
           = MAPIManagerFactory.createManager(config, backupSet.getAccountName(), event);
          try
          {//
            runTasks(
                null, 
                new MapiSecondaryTask(config, backupSet, sBackupJob, event, sDeltaMode, mapiManager));
          }
          finally
          {
            mapiManager.releaseSession();
          }
      } //
      else if ("Microsoft Exchange Server".equals(backupSet.getType()))
      { //
        runTasks(
            new ExchangePrimaryTask(config, backupSet, sBackupJob, sBackupType, event), 
            new ExchangeSecondaryTask(
              config, backupSet, sBackupJob, sBackupType, event, sDeltaMode));
      } //
      else if ("Microsoft Windows System Backup".equals(backupSet.getType()))
      { 
        runTasks(
          null,
          new FileSecondaryTask(
            config, backupSet, sBackupJob, sBackupType, event, sDeltaMode));

      } //
      else if ("MySQL".equals(backupSet.getType()))
      { // MySQLBackup Operation
          runTasks(
              new MySqlBackupLogic(
                config,backupSet,sBackupJob,sBackupType,event),
              new MySQLBackupCmd(
                config,backupSet,sBackupJob,sBackupType,event,sDeltaMode));
      }
      else if ("Oracle Database Server".equals(backupSet.getType()))
      { // ODBBackup Operation
          runTasks(
            new OracleDbBackupLogic(
              config,backupSet,sBackupJob,sBackupType,event),
            new OracleBackupCmd(
              config,backupSet,sBackupJob,sBackupType,event,sDeltaMode));
      }
      else if ("ShadowProtect Bare Metal".equals(backupSet.getType()))
      { // ShadowProtectBackup Operation
          runTasks(
              null,
              new ShadowProtectBackup(
                config,backupSet,sBackupJob,sBackupType,event,sDeltaMode));
      }
      else if ("System State".equals(backupSet.getType()))
      { // SystemState Operation
          runTasks(
              new SystemStateBackupLogic(
                config,backupSet,sBackupJob,sBackupType,event),
              new SystemStateBackup(
                config,backupSet,sBackupJob,sBackupType,event,sDeltaMode));
      }
      else if ("Microsoft Windows Virtualization".equals(backupSet.getType()))
      { //
        runTasks(
            null,
            new HyperVSecondaryTask(
              config, backupSet, sBackupJob, sBackupType, event, sDeltaMode));
      } //
      else if ("VMware Virtualization".equals(backupSet.getType()))
        { //
          try
          {
          runTasks(null, 
              new VMwareUploadCmd(
                  config, backupSet, sBackupJob, sBackupType, event, sDeltaMode, null));
          }
          finally
          {
                // This runs after the upload whether it succeeded or threw.
                VMwareUtil.initVddk();
          }
        } //
      else
        { //
          // FILE and any type not matched above go through the generic command.
          runOfmBackup(config, backupSet, sBackupJob, event, sDeltaMode);
        } //
    } //
    finally
    { //
      event.removeListener(listener);
      loadProfileWithRetry(config);
    } //
  } //runBackupJob 

  /**
   * runs the input Primary and Secondary tasks
   * @param taskPrimary the primary task, may be null
   * @param taskSecondary the secondary task, may be null
   */
  private static void runTasks(BackupTask taskPrimary, BackupTask taskSecondary) {
    // The secondary task starts only after the primary returns. If the primary throws, the
    // secondary never runs. A null task is skipped.
    if(taskPrimary != null) {
      taskPrimary.run();
    }
    if(taskSecondary != null) {
      taskSecondary.run();
    }
  }
  /**
   * Method responsible for running BackupSetCmd
   * @param config AppConfig
   * @param backupSet BackupSet
   * @param sBackupJob Backup job Type
   * @param event Backup EventListener
   * @param sDeltaMode Inline Delta mode
   * @throws InterruptedException
   */
  private static void runOfmBackup(AppConfig config, BackupSet backupSet,
                                   String sBackupJob, BackupSetEvent event,
                                   String sDeltaMode) throws InterruptedException {
    
    //These datatabses or/and files will be backed up
    BackupSetCmd cmd = new BackupSetCmd(config, backupSet, sBackupJob, event,
                                        sDeltaMode);
    // The thread name is "RunOFMBackup_" followed by the current time in milliseconds.
    String sTid = "RunOFMBackup_" + Long.toString(System.currentTimeMillis());
    
    // The call blocks on both paths. On Windows the command runs on the renamed current thread, so
    // its exceptions reach the caller. Elsewhere it runs on a new thread and join only waits; an
    // exception on that thread does not propagate here.
    if (Platform.isWindows)
      { //
        Thread.currentThread().setName(sTid);
        cmd.run();
      } //
    else
      { //
        Thread t = new Thread(cmd, sTid);
        t.start();
        t.join();
      } //    
  }

  /**
   * The entry point of the RunBackupSet class.
   * Parameters:
   *   String[0] The installation directory
   *   String[1] The backup set name
   *   String[2] The backup type
   *   String[3] The backup settings storage path
   *   String[4] In-file delta mode
   *   String[5] Debug mode
   *   String[6] The backup job
   * @param args java.lang.String[]
   */
  public static void main(String[] args)
  { //Main method
    RunBackupSet rBsetAlt = new RunBackupSet();
    String sMsgPref = "[RunBackupSet.main]";
    
    try
      { //Set UI to look and feel of the OS
        // The look and feel is set only in UI mode. If it is unsupported, the default is kept
        // silently.
        if (uiMode) UIManager.setLookAndFeel(new WindowsLookAndFeel());
      } //Set UI to look and feel of the OS
    catch (UnsupportedLookAndFeelException ulAndFeelExcp) {}

    // Help is recognised in any case, but only as the sole argument.
    if ((args.length == 1) && "-help".equals(args[0].toLowerCase()))
    { //usage  
      printUsage();
      return;
    } //usage
      
    try
    { //Retrive command-line parameters"
    
      String sAppHome, sBSetName, sUserPath, sBackupType, sDeltaMode;
    
      // Default installation directory, relative to the working directory.
      sAppHome = "..";
      sBSetName = "";
      sUserPath = "";
      sBackupType = "";
      sDeltaMode = "";

      //add the boolean variable for debug mode
      boolean debugModeEnabled = false;
        
      //Retrieve Installation Directory (APP_HOME)
      if (args.length > 0) 
        { //ARG0 Check
          sAppHome = args[0];
        
          File fCfgFile = new File(sAppHome);
          if (!fCfgFile.isDirectory()) 
            { //No Config Directory
              String sExpMsg = sMsgPref + " The specified application installation location (APP_HOME) '" + fCfgFile.getAbsolutePath() + "' does not exist.";
              throw new Exception(sExpMsg);
            } //No Config Directory
        } //ARG0 Check
          
      //Retrieve User Specified BSet
      if (args.length > 1) sBSetName = args[1];
            
      //Retrieve Backup Type
      if (args.length > 2) sBackupType = args[2];
      // Matching is case-insensitive, and empty means resolve the type later. args[2] exists
      // whenever this check fails, because the empty default is valid.
      sBackupType = sBackupType.toUpperCase();
      if (!"".equals(sBackupType) &&
          !"FILE".equals(sBackupType) &&
          !"DATABASE".equals(sBackupType) &&
          !"DIFFERENTIAL".equals(sBackupType) &&
          !"LOG".equals(sBackupType) &&
          !"COPY".equals(sBackupType) &&
          !"POWEROFF".equals(sBackupType) &&
          !"SKIP".equals(sBackupType))
      { //Invalid BACKUP TYPE
        String sExpMsg =
          sMsgPref +
          " The specified BACKUP TYPE '" + args[2] + "' is invalid";
        throw new Exception(sExpMsg);
      } //Invalid BACKUP TYPE
            
      //Retrieve User Configuration Path
      if (args.length > 3) sUserPath = args[3];
        
      // An empty path uses the default settings location. A non-empty one must be an existing
      // directory.
      if (!"".equals(sUserPath)) 
        { //Retrieve User Configuration Path
        
          File fCfgFile = new File(sUserPath);
          if (!fCfgFile.isDirectory()) 
            { //No Config Directory
              String sExpMsg = sMsgPref + " The specified user settings location (SETTING_HOME) '" + fCfgFile.getAbsolutePath() + "' does not exist.";
              throw new Exception(sExpMsg);
            } //No Config Directory
        } //Retrieve User Configuration Path
            
      /*
       * Retrieve In-file Delta Backup Mode
       * F: Full File Backup
       * D: Differential In-file Delta Backup
       * I: Incremental In-file Delta Backup
       */
      if (args.length > 4) sDeltaMode = args[4];
      // Case-insensitive. Empty keeps the set's own delta setting. args[4] exists whenever the
      // check fails.
      sDeltaMode = sDeltaMode.toUpperCase();
      if (!"".equals(sDeltaMode) &&
          !"F".equals(sDeltaMode) &&
          !"D".equals(sDeltaMode) &&
          !"I".equals(sDeltaMode))
      { //Invalid DELTA MODE
        String sExpMsg =
          "The specified IN-FILE DELTA MODE '" + args[4] + "' is invalid";
        throw new Exception(sExpMsg);
      } //Invalid DELTA MODE

      //Set the log level
      String sDebugString = "NO-DEBUG";
      // Debug turns on only for "DEBUG" or "Y" in any case. Anything else, including "NO-DEBUG",
      // leaves it off.
      if (args.length > 5) 
        { //debug mode specified
          sDebugString = args[5].toUpperCase();
        } //debug mode specified

        //Change the log level to DEBUG
        if ("DEBUG".equals(sDebugString)) 
        { //Turn debug mode on
          debugModeEnabled = true;
        } //Turn debug mode on
        else if ("Y".equals(sDebugString))
        { //allows the possibility of using y by itself
          debugModeEnabled = true;
        } //allows the possibility of using y by itself
              
      //Run backup job
      rBsetAlt.runBackup(sAppHome, sUserPath, sBSetName, (args.length > 6 ? args[6] : ""), sBackupType, sDeltaMode, debugModeEnabled);

    } //Retrive command-line parameters"
    catch (Throwable tErr) { //Leaf Node
      // UI mode shows only the message. Console mode prints the full stack trace.
      String sMsg = tErr.getMessage();
      if (uiMode)
      { //UI MODE
        JOptionPane.showMessageDialog(null, sMsg, "Error", JOptionPane.ERROR_MESSAGE);
      } //UI MODE
      else
      { //CONSOLE MODE
        tErr.printStackTrace();        
      } //CONSOLE MOD        
    } //Leaf Node
    finally
    {
      // backupSet is set only once the lookup succeeds. For these types the process waits, then
      // exits with status 0, even after an error, because finally runs after the catch. Other
      // types return from main normally.
      if (rBsetAlt.backupSet != null && 
        ("VMware Virtualization".equals(rBsetAlt.backupSet.getType())
         || (Platform.isMAPI == false 
                    && "Microsoft Exchange Mail (MAPI)".equals(rBsetAlt.backupSet.getType()))
         || "Microsoft Windows Virtualization".equals(rBsetAlt.backupSet.getType())))
      {  //Sleep for 10 sec
        // 10 * 1000 = 10000 ms, i.e. 10 seconds.
        new SleepTimer().sleep(10 * 1000);
        System.exit(0);
      } //Sleep for 10 sec
    }
  } //Main method

  /**
   * Runs the specified Backup Set.
   * @param sAppHome String directory of the application installation location
   * @param sSettingHome String directory of user's settings, if empty then default setting directory will be used.
   * @param sBSetName String name or ID of the backup set
   * @param sLogPath the backup job log path
   * @param sBackupType String name of the backup type to be run
   * @param sDeltaMode String name of the backup in-file delta mode
   * @param debugModeEnabled boolean enable debug or not
   */
  public void runBackup(
    String sAppHome, String sSettingHome, String sBSetName, String sLogPath,
    String sBackupType, String sDeltaMode, boolean debugModeEnabled)
    throws LotusExpt, MSExchangeExpt, MSVMExpt, UnableToLoadLibrary, SystemStateNotAvailable, ConnectionException, ResourceException,
          InventoryException, TimeoutException, LoginException, IOException,
          InterruptedException, SQLException, ParserConfigurationException, SAXException, Throwable
  { //Lone method

    // The resource language is set from the user configuration before anything is printed through
    // ObcRes.
    AppConfig bObcConfig = new AppConfig(sAppHome, sSettingHome);
    ObcRes.setLanguage(bObcConfig.getUserConfig().getLanguage());
            
    //Run the backup job
    runBackupJob(
        bObcConfig, sBSetName, sLogPath, sBackupType, sDeltaMode, debugModeEnabled);
      
  } //Lone method
  
  /**
   * Runs the specified Backup Set.
   * @param sAppHome String directory of the application installation location
   * @param sSettingHome String directory of user's settings, if empty then default setting directory will be used.
   * @param sBSetName String name or ID of the backup set
   * @param sBackupType String name of the backup type to be run
   */
  public void runBackup(
    String sAppHome, String sSettingHome, String sBSetName, String sBackupType)
    { //Lone method
      try
        { //
          // No job, no delta mode, no debug. Errors are printed as a message only and not
          // rethrown.
          runBackup(sAppHome, sSettingHome, sBSetName, "", sBackupType, "", false);
        } //
      catch (Throwable ex)
        { //
          //Print out the exception
          String sMsg = ex.getMessage();
          System.err.println(sMsg);          
        } //
    } //Lone method

  /**
   * Print usage message.
   */
  private static void printUsage()
  {
   
    System.out.println();
    System.out.println("Usage: RunBackupSet APP_HOME [BACKUP_SET [BACKUP_TYPE [SETTING_HOME [DELTA_MODE [DEBUG_MODE [SUPPRESS_CONFIRM]]]]]]");
    System.out.println("   or: RunBackupSet -help");
    System.out.println("Run a backup job of BACKUP_SET.");
    System.out.println("In the -help form, display this help and exit.");
    System.out.println();
    System.out.println("  APP_HOME          specify the DIRECTORY of application installation location");
    System.out.println("  BACKUP_SET        specify the BACKUP SET NAME, or ID");
    System.out.println("  BACKUP_TYPE       specify the BACKUP TYPE");
    System.out.println("                    FILE:         File backup");
    System.out.println("                    DATABASE:     Full database backup");
    System.out.println("                    DIFFERENTIAL: Differential database backup");
    System.out.println("                    LOG:          Log database backup");
    System.out.println("                    For Microsoft Exchange 2010,");
    System.out.println("                    DATABASE:     Full database backup");
    System.out.println("                    DIFFERENTIAL: Differential database backup");
    System.out.println("                    LOG:          Incremental database backup");
    System.out.println("                    COPY:         Copy database backup");
    System.out.println("  SETTING_HOME      specify the DIRECTORY of user settings location");
    System.out.println("                    (e.g., the default location is C:\\Users\\%USERNAME%\\.obm)");
    System.out.println("  DELTA_MODE        specify the IN-FILE DELTA MODE");
    System.out.println("                    F:  Full File backup");
    System.out.println("                    D:  Differential In-file Delta backup");
    System.out.println("                    I:  Incremental In-file Delta backup");
    System.out.println("                    \"\": using backup set in-file delta setting");
    System.out.println("  DEBUG_MODE        specify the DEBUG MODE");
    System.out.println("                    DEBUG:    enable DEBUG");
    System.out.println("                    NO-DEBUG: disable DEBUG");
  }

  /**
   * Returns the locale of the given instance.
   */
  static Locale getLocale(RunBackupSet set)
  {
    // Static access to instance state, for helpers holding a RunBackupSet.
    return set.locale;
  }

  /**
   * Returns the ready flag of the given instance.
   */
  static boolean isReady(RunBackupSet set)
  {
    return set.ready;
  }

  /**
   * Rethrows any throwable without declaring it.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to T is unchecked and erased, so a checked throwable passes through without being
    // declared. It never returns; the RuntimeException return type only lets callers write "throw
    // rethrow(t)" so the compiler sees the method end.
    throw (T) thrown;
  }
  
} //Main Class
