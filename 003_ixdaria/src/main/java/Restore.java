/*
 * Runs a backup restore from the command line. main collects a backup set name, source path,
 * destination, snapshot date and options in one of three ways: by prompting on standard input, by
 * parsing -name=value arguments, or by reading a five-line default.df file. It then builds an
 * AppConfig, loads the profile, looks up the set and calls restore on a new instance. restore
 * canonicalizes paths, attaches the console logger to a fresh RestoreContext, and executeRestore
 * wraps the source path in a one-file RestoreSet whose platform string picks a VM, VMware or file
 * restore command. The static validate and parse helpers rethrow checked exceptions unchanged
 * through sneakyThrow, so callers see the original type and message.
 */
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.obc.BackupSetEntry;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ConsoleRestoreLogger;
import com.ixdaria.obc.EncryptKeyPrompt;
import com.ixdaria.obc.RestoreContext;
import com.ixdaria.obc.RestoreDestination;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreFilesCmd;
import com.ixdaria.obc.RestoreSet;
import com.ixdaria.obc.RestoreSettings;
import com.ixdaria.obc.RestoreVMwareCmd;
import com.ixdaria.obc.RestoreVmCmd;
import com.ixdaria.obc.SimpleNameFilter;
import com.ixdaria.obc.FileBackupOptions;
import com.ixdaria.obc.VMwareUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.ui.ConfirmConsole;
import com.ixdaria.obc.ui.ConsolePrompt;
import com.ixdaria.obc.ui.ObcUiConstants;
import com.ixdaria.obc.ui.PromptConsole;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Each instance holds the settings of one restore request, set once by the constructor and read by
 * restore. RestoreSettings supplies the rsetFileDebug flag that gates the system-property
 * overrides in executeRestore.
 */
public class Restore
  extends BackupSetHelper
  implements RestoreSettings
{
  /**
   * Replaced by its canonical form in restore before executeRestore puts it into the RestoreFile.
   */
  protected String sourcePath;
  /**
   * restore tolerates null here. main always passes a destination: one built from the -to path, or
   * the no-argument one when that path is blank.
   */
  RestoreDestination destination;
  protected BackupSetEntry backupSet;
  /**
   * Only the file restore command receives this. main leaves it at -1 when nothing is chosen, sets
   * 3 for -all or a yes to automatic overwrite, and sets 5 for -none or a yes to bypassing
   * existing files.
   */
  protected int overwriteMode = 0;
  /**
   * Holds "Current" or a yyyy-MM-dd-HH-mm-ss string. executeRestore replaces "Current", in any
   * case, with the run's own timestamp.
   */
  protected String snapshotDate;
  protected AppConfig context;
  protected boolean restorePermissions = true;
  protected boolean skipInvalidKey = false;
  
  /**
   * In main, a bare -sync gives enabled with mode -1, -sync=Y gives enabled with 3, and -sync=N
   * gives disabled with 5.
   */
  protected boolean syncEnabled = false;
  protected int syncMode = -1;
  /**
   * main always passes 5.
   */
  protected int maxRetry = -1;
  
  /**
   * Null means no name filter, which is what main passes when -Filter is absent or empty.
   */
  protected SimpleNameFilter filter = null;
  
  protected boolean followLink = false;
  
  /**
   * Copied into FileBackupOptions. The MARSHAL_TARGETPATH debug property can only turn it on,
   * never off.
   */
  protected boolean marshalTargetPath = false;
  
  /**
   * Every interactive prompt in main reads through this single reader, the same instance
   * EncryptKeyPrompt exposes.
   */
  protected static BufferedReader stdinReader = EncryptKeyPrompt.STDIN;
  
  /**
   * Resolved at class load, before main runs, so AppConfig.getObcRes must work without a
   * configured context.
   */
  protected static ObcRes messages = AppConfig.getObcRes();
  
  protected static String wrongParameterMessage = messages.getMessage("CMD_WRONG_PARAMETER");
  protected static String backupSetNotFoundMessage = messages.getMessage("BACKUPSET_NOT_FOUND");
  
  /**
   * One logger per instance. It is registered on the RestoreContext and also handed to the
   * PromptConsole and ConfirmConsole in the options, so progress output and prompts go through the
   * same object.
   */
  protected ConsoleRestoreLogger listener = new ConsoleRestoreLogger();
  
  /**
   * Stores each argument as given. Path canonicalization happens in restore, and all argument
   * checking is done by main's helpers before this call.
   */
  public Restore(AppConfig context, BackupSetEntry backupSet, String sourcePath, RestoreDestination destination, int overwriteMode, String snapshotDate, boolean restorePermissions, boolean skipInvalidKey, boolean syncEnabled, int syncMode, int maxRetry, SimpleNameFilter filter, boolean followLink, boolean marshalTargetPath)
  {
    this.context = context;
    this.sourcePath = sourcePath;
    this.destination = destination;
    this.backupSet = backupSet;
    this.overwriteMode = overwriteMode;
    this.snapshotDate = snapshotDate;
    this.restorePermissions = restorePermissions;
    this.skipInvalidKey = skipInvalidKey;
    this.syncEnabled = syncEnabled;
    this.syncMode = syncMode;
    this.maxRetry = maxRetry;
    this.filter = filter;
    this.followLink = followLink;
    this.marshalTargetPath = marshalTargetPath;
  }
  
  /**
   * Wraps executeRestore with path normalization and listener registration; the exceptions it
   * declares come from the restore commands.
   */
  public void restore()
    throws MSExMessageExpt, MSExchangeExpt.ExchangeFailLoadNativeDll, MSExchangeExpt.ExchangeNotInstalled, MSExchangeExpt.ExchangeVersionMismatch, MSExchangeExpt.UnableToLoadLibrary, MSVMExpt, IOException
  {
    RestoreContext restoreContext = new RestoreContext();
    // The logger is attached only for this run; the finally block detaches it even when a restore
    // exception propagates.
    restoreContext.addListener(listener);
    try
    {
      // Canonicalizing before executeRestore means the RestoreFile receives the resolved path. For
      // example, "." becomes the absolute working directory.
      sourcePath = canonicalizePath(sourcePath);
      // A default destination keeps its own path untouched, and a null destination is skipped
      // entirely.
      if ((destination != null) && (!destination.isUsingDefault())) {
        destination.setPath(canonicalizePath(destination.getPath()));
      }
      executeRestore(restoreContext);
    }
    finally
    {
      restoreContext.removeListener(listener);
    }
  }
  
  protected void executeRestore(RestoreContext restoreContext)
    throws MSExMessageExpt, MSExchangeExpt.ExchangeFailLoadNativeDll, MSExchangeExpt.ExchangeNotInstalled, MSExchangeExpt.ExchangeVersionMismatch, MSExchangeExpt.UnableToLoadLibrary, MSVMExpt
  {
    // One timestamp serves both the "Current" substitution and the currentDate handed to every
    // command, so the two strings always agree.
    long timestamp = System.currentTimeMillis();
    
    String currentDate = DebugUtil.formatTimestamp(timestamp);
    // Matching ignores case, so a constructor caller passing "current" also gets the run's time,
    // although validateDate only lets the exact "Current" through.
    if (snapshotDate.equalsIgnoreCase("Current")) {
      snapshotDate = currentDate;
    }
    RestoreSet restoreSet = new RestoreSet(context, backupSet);
    restoreSet.setDateFilter(snapshotDate);
    

    // The single file entry carries the source path, fixed epoch-format job strings and a
    // one-space type. Only the RESTORE_SHOWALL branch below changes the job strings.
    RestoreFile restoreFile = new RestoreFile();
    restoreFile.setFullPath(sourcePath);
    restoreFile.setBackupJob("1970-01-01-00-00-00");
    restoreFile.setInBackupJob("1970-01-01-00-00-00");
    restoreFile.setType(" ");
    
    restoreSet.getFiles().add(restoreFile);
    // The set's enabled flag is driven by the restore-permissions setting.
    restoreSet.setEnabled(restorePermissions);
    
    // The fourth flag is always false. The trailing array supplies console-based prompt and
    // confirm objects, all but ConsolePrompt tied to this instance's listener.
    FileBackupOptions options = FileBackupOptions.createWith(syncEnabled, followLink, marshalTargetPath, false, new Object[] { new PromptConsole(listener), new ConfirmConsole(-1, listener), new ConsolePrompt(), new ObcUiConstants() });
    
    // Debug-only overrides taken from system properties
    if (RestoreSettings.rsetFileDebug)
    {
      // Only a value that trims to exactly "true" counts. It widens both job strings to ALL, marks
      // the full job as Current, clears the date filter set above and makes options skip existing
      // files.
      String showall = System.getProperty("RESTORE_SHOWALL");
      if ((showall != null) && (showall.trim().equals("true")))
      {
        restoreFile.setBackupJob("ALL");
        restoreFile.setInBackupJob("ALL");
        restoreFile.setFullBackupJob("Current");
        
        restoreSet.setDateFilter("");
        
        options.setSkipExisting(true);
      }
      // Unlike RESTORE_SHOWALL, this value is not trimmed, so "true " with a trailing space does
      // nothing.
      String marshalPath = System.getProperty("MARSHAL_TARGETPATH");
      if ((marshalPath != null) && (marshalPath.equals("true"))) {
        options.setMarshalTargetPath(true);
      }
    }
    // The set type (the entry's platform) picks the command. Anything other than the two virtualization types goes
    // to the file restore, which is the only path that uses filter, overwriteMode, syncMode and
    // maxRetry.
    if ("Microsoft Windows Virtualization".equals(restoreSet.getRestoreJob().getPlatform())) {
      // The VM command receives neither filter, overwriteMode, syncMode nor maxRetry.
      new RestoreVmCmd(context, restoreSet, currentDate, destination, options, restoreContext).run();
    } else if ("VMware Virtualization".equals(restoreSet.getRestoreJob().getPlatform()))
    {
      // This command takes an extra argument, passed as null, and VMwareUtil.initVddk is called
      // only after run returns.
      new RestoreVMwareCmd(context, restoreSet, currentDate, destination, options, restoreContext, null).run();
      VMwareUtil.initVddk();
    }
    else {
      new RestoreFilesCmd(context, restoreSet, currentDate, destination, filter, skipInvalidKey, overwriteMode, syncMode, maxRetry, options, restoreContext).run();
    }
  }
  
  /**
   * Returns the path unchanged unless it is exactly "." or contains "." followed by the platform
   * separator. On Unix "docs/a.txt" comes back as given, while "./docs" and "../x" (which contains
   * "./") are resolved to absolute canonical paths; that resolution can throw IOException.
   */
  public String canonicalizePath(String path) throws IOException
  {
    if ((!".".equals(path)) && (path.indexOf(new StringBuffer().append(".").append(File.separator).toString()) == -1)) {
      return path;
    }
    File dir = new File(path);
    return dir.getCanonicalPath();
  }
  
  /**
   * Exits 0 after a finished restore, -1 after an argument or restore failure, and 0 straight away
   * for -help. IOExceptions from the interactive prompts escape through the outer catch instead of
   * exiting.
   */
  public static void main(String[] args)
  {
    try
    {
      String backupSetName = "";
      String snapshotDate = "Current";
      String restoreTo = "";
      String sourcePath = "";
      
      String settingHome = "";
      String appHome = "";
      

      boolean restorePermissions = true;
      
      boolean skipInvalidKey = false;
      

      boolean syncEnabled = false;
      int syncMode = -1;
      

      // main defaults followLink to true, although the field's own initializer is false.
      boolean followLink = true;
      boolean marshalTargetPath = false;
      

      SimpleNameFilter filter = null;
      

      int overwriteMode = -1;
      // Interactive mode is used only when there are no arguments at all; any argument switches to
      // option parsing.
      if (args.length == 0) {
        // Each required value is asked for again until its validator stops throwing. End of input
        // throws an IOException, which leaves main through the outer catch.
        for (;;)
        {
          System.out.print("Enter BackupSet Name/ID: ");
          String line = stdinReader.readLine();
          if (line == null) {
            throw new IOException("No input for BackupSet Name/ID.");
          }
          try
          {
            backupSetName = line.trim();
            backupSetName = validateBackupSetName(backupSetName);
            break;
          }
          catch (Exception e)
          {
            System.out.println(e.getMessage());
          }
        }
        for (;;)
        {
          System.out.print("Enter path of file(s) from server: ");
          String line = stdinReader.readLine();
          if (line == null) {
            throw new IOException("No input for path of file(s) from server.");
          }
          try
          {
            sourcePath = line.trim();
            // validateRestoreFrom rejects an empty path, so a blank answer prompts again.
            sourcePath = validateRestoreFrom(sourcePath);
            break;
          }
          catch (Exception e)
          {
            System.out.println(e.getMessage());
          }
        }
        for (;;)
        {
          System.out.print("Enter path of file(s) restore to: ");
          String line = stdinReader.readLine();
          if (line == null) {
            throw new IOException("No input for path of file(s) restore to.");
          }
          try
          {
            restoreTo = line.trim();
            // An empty answer passes validateRestoreTo and later yields the default
            // RestoreDestination, which the usage text describes as the original location.
            restoreTo = validateRestoreTo(restoreTo);
            break;
          }
          catch (Exception e)
          {
            System.out.println(e.getMessage());
          }
        }
        // Only "y" or "yes", in any case, asks for a date; any other answer keeps "Current".
        System.out.print("Do you want to restore from previous date? Y(es)/N(o) >> ");
        String isPreviousDate = stdinReader.readLine().toLowerCase().trim();
        if (("y".equals(isPreviousDate)) || ("yes".equals(isPreviousDate))) {
          for (;;)
          {
            System.out.println("Please enter the date of backup snapshot you want to restore (yyyy-MM-dd-HH-mm-ss)");
            System.out.print("e.g., 2005-01-10-16-31-00 for 4:31:00 PM January 10, 2005 >> ");
            String line = stdinReader.readLine();
            if (line == null) {
              throw new IOException("No input for the date of backup snapshot.");
            }
            try
            {
              snapshotDate = line.trim();
              snapshotDate = validateDate(snapshotDate);
              break;
            }
            catch (Exception e)
            {
              System.out.println(e.getMessage());
            }
          }
        }
        // A yes here gives 3. Otherwise a yes to the bypass question gives 5, and two no answers
        // leave -1.
        System.out.print("Do you want automatic overwrite existing files? Y(es)/N(o) >> ");
        String isOverWrite = stdinReader.readLine().toLowerCase().trim();
        if (("y".equals(isOverWrite)) || ("yes".equals(isOverWrite))) {
          overwriteMode = 3;
        } else {
          System.out.print("Do you want automatic bypass restoring existing files? Y(es)/N(o) >> ");
          String isNoRestore = stdinReader.readLine().toLowerCase().trim();
          if (("y".equals(isNoRestore)) || ("yes".equals(isNoRestore))) {
            overwriteMode = 5;
          }
        }
        // The file default.df is written in the working directory, in the order the -default
        // branch reads it back: set name, source, destination, overwrite mode, date. The last
        // value has no newline, but readLine still returns it.
        System.out.print("Do you want to save setting as default? Y(es)/N(o) >> ");
        String isSaveSetting = stdinReader.readLine().toLowerCase().trim();
        if (("y".equals(isSaveSetting)) || ("yes".equals(isSaveSetting)))
        {
          FileOutputStream fos = new FileOutputStream("default.df");
          PrintStream ps = new PrintStream(fos);
          try
          {
            ps.println(backupSetName);
            ps.println(sourcePath);
            ps.println(restoreTo);
            ps.println(overwriteMode);
            
            ps.print(snapshotDate);
            System.out.println("Default setting file is created!");
          }
          catch (Throwable t)
          {
            System.out.println(t.getMessage());
          }
          finally
          {
            ps.close();
          }
        }
      }
      else {
        try
        {
          // Each argument is matched by case-sensitive prefix, in the order of the branches, so
          // the first matching prefix wins. For example, "-allFiles" is treated as -all.
          for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-all"))
            {
              overwriteMode = 3;
            }
            else if (args[i].startsWith("-AppHome"))
            {
              appHome = validateAppHome(extractValue(args[i]));
            }
            else if (args[i].startsWith("-backupset"))
            {
              backupSetName = extractValue(args[i]);
            }
            else if (args[i].startsWith("-date"))
            {
              snapshotDate = validateDate(extractValue(args[i]));
            }
            else if (args[i].startsWith("-default"))
            {
              // -default overwrites the five saved values and then breaks out of the loop.
              // Arguments before it, such as -AppHome, still apply, while any argument after it is
              // ignored.
              String[] settings = new String[5];
              File df = new File("default.df").getCanonicalFile();
              int counter = 0;
              BufferedReader br = new BufferedReader(new FileReader(df));
              for (counter = 0; counter < settings.length; counter++) {
                String line = br.readLine();
                if (line == null) {
                  break;
                }
                settings[counter] = line.trim();
              }
              br.close();
              // A file with fewer than five lines is rejected; lines beyond the fifth are never
              // read.
              if (counter < settings.length) {
                throw new Exception("Information not enough in default setting file.");
              }
              backupSetName = settings[0];
              sourcePath = settings[1];
              restoreTo = settings[2];
              // A non-numeric fourth line throws NumberFormatException, which the catch below
              // turns into exit -1.
              overwriteMode = Integer.parseInt(settings[3]);
              snapshotDate = settings[4];
              break;
            }
            if (args[i].startsWith("-Filter"))
            {
              // extractValue splits at the first '=', so
              // "-Filter=-Pattern=.txt-Type=endWith-Target=toFile" passes
              // "-Pattern=.txt-Type=endWith-Target=toFile" on to parseFilter.
              filter = parseFilter(extractValue(args[i]));
              if (filter == null) {
                System.out.println("Filter Pattern not set, filter would not apply to restore");
              }
            }
            else if (args[i].startsWith("-followLink"))
            {
              followLink = parseFollowLink(extractValue(args[i]));
            }
            else if (args[i].startsWith("-marshalTargetPath"))
            {
              marshalTargetPath = parseMarshalTargetPath(extractValue(args[i]));
            }
            else if (args[i].startsWith("-from"))
            {
              sourcePath = validateRestoreFrom(extractValue(args[i]));
            }
            else if (args[i].startsWith("-help"))
            {
              printUsage();
              System.exit(0);
            }
            else if (args[i].startsWith("-none"))
            {
              overwriteMode = 5;
            }
            else if (args[i].startsWith("-setPermission"))
            {
              restorePermissions = parsePermission(extractValue(args[i]));
            }
            else if (args[i].startsWith("-SettingHome"))
            {
              settingHome = validateSettingHome(extractValue(args[i]));
            }
            else if (args[i].startsWith("-skipInvalidKey"))
            {
              skipInvalidKey = parseSkipInvalidKey(extractValue(args[i]));
            }
            else if (args[i].startsWith("-sync"))
            {
              // A bare "-sync" or "-sync=" gives an empty value and enables sync with mode -1; any
              // other value must parse as Y or N.
              String sync = extractValue(args[i]);
              if ("".equals(sync))
              {
                syncEnabled = true;
                syncMode = -1;
              }
              else if (parseSyncDelete(sync))
              {
                syncEnabled = true;
                syncMode = 3;
              }
              else
              {
                syncEnabled = false;
                syncMode = 5;
              }
            }
            else if (args[i].startsWith("-to"))
            {
              restoreTo = validateRestoreTo(extractValue(args[i]));
            }
          }
        }
        catch (Throwable t)
        {
          System.out.println(t.getMessage());
          System.exit(-1);
        }
      }
      // Without -AppHome, the installation directory is the canonical parent of the working
      // directory.
      if ("".equals(appHome)) {
        appHome = new File("..").getCanonicalPath();
      }
      try
      {
        // The profile is loaded before the backup set is looked up by name or ID; a lookup failure
        // lands in the catch below.
        AppConfig context = new AppConfig(appHome, settingHome);
        loadProfileWithRetry(context);
        
        BackupSet set = findBackupSet(context, backupSetName);
        BackupSetEntry entry = new BackupSetEntry(set, null);
        
        // A null, empty or whitespace-only restoreTo selects the no-argument destination, which
        // restore leaves uncanonicalized.
        RestoreDestination destination = ((restoreTo != null) && (!"".equals(restoreTo.trim()))) ? new RestoreDestination(restoreTo) : new RestoreDestination();
        
        new Restore(context, entry, sourcePath, destination, overwriteMode, snapshotDate, restorePermissions, skipInvalidKey, syncEnabled, syncMode, 5, filter, followLink, marshalTargetPath).restore();
      }
      catch (Exception e)
      {
        // On failure the arguments are echoed with a tag before the stack trace, then the process
        // exits -1.
        printArguments("[Restore.main]", args);
        e.printStackTrace(System.err);
        System.exit(-1);
      }
      System.exit(0);
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  /**
   * Accepts only "y" or "n", in any case; "yes", null and empty all throw a plain Exception
   * through sneakyThrow. This is why the parse wrappers below can catch Exception.
   */
  protected static boolean parseYesNo(String yn)
  {
    try
    {
      if ((yn == null) || ("".equals(yn))) {
        throw new Exception(new StringBuffer().append("Invalid Yes/No value - \"").append(yn).append("\".").toString());
      }
      yn = yn.toLowerCase();
      if ("y".equals(yn)) {
        return true;
      }
      if ("n".equals(yn)) {
        return false;
      }
      throw new Exception(new StringBuffer().append("Invalid Yes/No value - \"").append(yn).append("\".").toString());
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  protected static String validateAppHome(String appHomePath)
  {
    try
    {
      // The canonical path is what gets returned, so relative or "..” forms reach AppConfig
      // already resolved.
      File appHome = new File(appHomePath).getCanonicalFile();
      appHomePath = appHome.getPath();
      if (!appHome.exists()) {
        throw new Exception(new StringBuffer().append("The DIRECTORY of application installation location does not exist - \"").append(appHomePath).append("\".").toString());
      }
      if (!appHome.isDirectory()) {
        throw new Exception(new StringBuffer().append("The application installation location is not a DIRECTORY - \"").append(appHomePath).append("\".").toString());
      }
      return appHomePath;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  protected static String validateBackupSetName(String backupSetName)
  {
    try
    {
      // Only null or empty is rejected. Whitespace is not trimmed here, but the interactive prompt
      // trims before calling.
      if ((backupSetName == null) || ("".equals(backupSetName))) {
        throw new Exception("Empty BACKUP SET NAME, or ID is not allowed.");
      }
      return backupSetName;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  protected static String validateDate(String backupSetDate)
  {
    // Year 1000-9999, month 01-12, day 01-31, hour 00-23, minute and second 00-59. String.matches
    // requires the whole string to fit, so "2005-01-10-16-31-00" passes and "2005-1-10-16-31-00"
    // fails. Day and month are not cross-checked, so "2005-02-31-00-00-00" passes.
    String regExp = "[1-9]\\d{3}-(0[1-9]|1[0-2])-(0[1-9]|[12]\\d|3[01])-([01]\\d|2[0-3])-([0-5]\\d)-([0-5]\\d)";
    try
    {
      if ((backupSetDate == null) || ("".equals(backupSetDate))) {
        throw new Exception(new StringBuffer().append("Invalid backup snapshot date - \"").append(backupSetDate).append("\".").toString());
      }
      // Only the exact, case-sensitive "Current" bypasses the pattern.
      if ("Current".equals(backupSetDate)) {
        return backupSetDate;
      }
      if (backupSetDate.matches(regExp)) {
        return backupSetDate;
      }
      throw new Exception(new StringBuffer().append("Invalid backup snapshot date - \"").append(backupSetDate).append("\".").toString());
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  /**
   * Returns null for an empty value, which main reports as no filter.
   */
  protected static SimpleNameFilter parseFilter(String filter)
  {
    try
    {
      if ((filter == null) || ("".equals(filter))) {
        return null;
      }
      // The markers must appear in the order -Pattern, -Type, -Target. Each part runs from its
      // marker to the next one and is read with extractValue, so
      // "-Pattern=.txt-Type=endWith-Target=toFile" yields pattern ".txt", type "endWith" and
      // target "toFile".
      int whichPattern = filter.indexOf("-Pattern");
      int whichType = filter.indexOf("-Type");
      int whichTarget = filter.indexOf("-Target");
      if ((whichPattern == -1) || (whichPattern == -1) || (whichPattern == -1) || (whichPattern > whichType) || (whichType > whichTarget)) {
        throw new Exception(new StringBuffer().append("Invalid FILTER format - \"").append(filter).append("\".").toString());
      }
      String target = extractValue(filter.substring(whichTarget));
      String type = extractValue(filter.substring(whichType, whichTarget));
      String pattern = extractValue(filter.substring(whichPattern, whichType));
      // Checks run in the order target, then type, then pattern, and the first bad part names
      // itself in the message. All names are case-sensitive.
      if ((!"".equals(target)) && (("toDir".equals(target)) || ("toFileDir".equals(target)) || ("toFile".equals(target)))) {
        if ((!"".equals(type)) && (("contains".equals(type)) || ("containsMatchCase".equals(type)) || ("endWith".equals(type)) || ("endWithMatchCase".equals(type)) || ("exact".equals(type)) || ("exactMatchCase".equals(type)) || ("startWith".equals(type)) || ("startWithMatchCase".equals(type)))) {
          if ("".equals(pattern)) {
            throw new Exception(new StringBuffer().append("Invalid FILTER pattern - \"").append(pattern).append("\".").toString());
          }
        } else {
          throw new Exception(new StringBuffer().append("Invalid FILTER type - \"").append(type).append("\".").toString());
        }
      } else {
        throw new Exception(new StringBuffer().append("Invalid FILTER target - \"").append(target).append("\".").toString());
      }
      return new SimpleNameFilter(pattern, type, target);
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  protected static boolean parseFollowLink(String arg)
  {
    try
    {
      try
      {
        // The Exception from parseYesNo is replaced by one naming this setting, and then rethrown
        // through sneakyThrow.
        return parseYesNo(arg);
      }
      catch (Exception e)
      {
        throw new Exception(new StringBuffer().append("Invalid restore link target setting - \"").append(arg).append("\".").toString());
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  protected static boolean parseMarshalTargetPath(String arg)
  {
    try
    {
      try
      {
        return parseYesNo(arg);
      }
      catch (Exception e)
      {
        throw new Exception(new StringBuffer().append("Invalid restore link target setting - \"").append(arg).append("\".").toString());
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  protected static String validateRestoreFrom(String fromFile)
  {
    try
    {
      // An empty source path is rejected so the RestoreFile always gets a non-empty path.
      if ((fromFile == null) || ("".equals(fromFile))) {
        throw new Exception(new StringBuffer().append("Invalid FILE, or directory, to restore - \"").append(fromFile).append("\".").toString());
      }
      return fromFile;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  protected static boolean parsePermission(String arg)
  {
    try
    {
      try
      {
        return parseYesNo(arg);
      }
      catch (Exception e)
      {
        throw new Exception(new StringBuffer().append("Invalid restore permissions setting - \"").append(arg).append("\".").toString());
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  protected static String validateSettingHome(String settingHomePath)
  {
    try
    {
      // Empty is passed through unchanged, so AppConfig receives "" when -SettingHome is not
      // given. Any other value must be an existing directory and is returned canonicalized.
      if ((settingHomePath == null) || ("".equals(settingHomePath))) {
        return settingHomePath;
      }
      File settingHome = new File(settingHomePath).getCanonicalFile();
      settingHomePath = settingHome.getPath();
      if (!settingHome.exists()) {
        throw new Exception(new StringBuffer().append("The DIRECTORY of user settings location does not exist - \"").append(settingHomePath).append("\".").toString());
      }
      if (!settingHome.isDirectory()) {
        throw new Exception(new StringBuffer().append("The user settings location is not a DIRECTORY - \"").append(settingHomePath).append("\".").toString());
      }
      return settingHomePath;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  protected static boolean parseSkipInvalidKey(String arg)
  {
    try
    {
      try
      {
        return parseYesNo(arg);
      }
      catch (Exception e)
      {
        throw new Exception(new StringBuffer().append("Invalid setting for skipping to restore files, if encrypting key is incorrect - \"").append(arg).append("\".").toString());
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  protected static boolean parseSyncDelete(String arg)
  {
    try
    {
      try
      {
        // True means Y, which main maps to sync mode 3; false means N, which gives mode 5 with
        // sync disabled.
        return parseYesNo(arg);
      }
      catch (Exception e)
      {
        throw new Exception(new StringBuffer().append("Invalid delete extra files setting (Sync option) - \"").append(arg).append("\".").toString());
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  protected static String validateRestoreTo(String toDirectory)
  {
    try
    {
      // Only null is rejected. An empty string is allowed and later selects the default
      // destination.
      if (toDirectory == null) {
        throw new Exception(new StringBuffer().append("Invalid DIRECTORY to restore files to - \"").append(toDirectory).append("\".").toString());
      }
      return toDirectory;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  /**
   * Returns the trimmed text after the first '=', or "" when there is no '=' or nothing follows
   * it. For example, "-to= /tmp " gives "/tmp", "-sync" gives "" and "-sync=" gives "".
   */
  protected static String extractValue(String arg)
  {
    arg = arg.trim();
    if ((arg == null) || ("".equals(arg))) {
      return "";
    }
    int index = arg.indexOf("=");
    if ((index == -1) || (index + 1 == arg.length())) {
      return "";
    }
    return arg.substring(index + 1).trim();
  }
  
  /**
   * Display only. main matches options by case-sensitive prefix, so the spellings printed here
   * must stay in step with its startsWith checks.
   */
  private static void printUsage()
  {
    System.out.println();
    System.out.println("Usage: Restore [OPTION]");
    System.out.println("Restore file(s) from backup server.");
    System.out.println();
    System.out.println("  -all                         overwrite existing files with the backup files, never prompt");
    System.out.println("  -AppHome=DIRECTORY           specify the DIRECTORY of application installation location");
    System.out.println("  -backupset=BACKUP_SET_NAME   specify the BACKUP SET NAME, or ID");
    System.out.println("  -date=Current/               Current: restore the latest backup snapshot");
    System.out.println("        \"yyyy-MM-dd-HH-mm-ss\"  \"yyyy-MM-dd-HH-mm-ss\": restore a specific point-in-time backup snapshot");
    System.out.println("                                                      (e.g., 2005-01-10-16-31-00 for 4:31:00 PM January 10, 2005)");
    System.out.println("  -default                     read default setting from file \"default.df\" in working directory");
    System.out.println("  -followLink=Y/N              Y: restore link target, never prompt");
    System.out.println("                               N: do NOT restore link target, never prompt");
    System.out.println("  -Filter=FILTER               FILTER should be in the format -Pattern=xxx-Type=yyy-Target=zzz");
    System.out.println("                               where xxx is the filter pattern,");
    System.out.println("                                     yyy is the filter type, whice can be one of the following:");
    System.out.println("                                     [ exact | exactMatchCase | contains | containsMatchCase |");
    System.out.println("                                     startWith | startWithMatchCase | endWith | endWithMatchCase ]");
    System.out.println("                                     zzz is the filter target, which can be one of the following:");
    System.out.println("                                     [ toFile | toFileDir | toDir ]");
    System.out.println("                               (e.g., -Pattern=.txt-Type=endWith-Target=toFile)");
    System.out.println("  -from=FILE                   specify the FILE, or directory, to restore");
    System.out.println("  -help                        display this help and exit");
    System.out.println("  -none                        bypass restoring existing files, never prompt");
    System.out.println("  -setPermission=Y/N           Y: restore permissions on files");
    System.out.println("                               N: do NOT restore permissions");
    System.out.println("  -SettingHome=DIRECTORY       specify the DIRECTORY of user settings location");
    System.out.println("                               (e.g., the default location is C:\\Users\\%USERNAME%\\.obm)");
    System.out.println("  -skipInvalidKey=Y/N          Y: skip to restore files,");
    System.out.println("                                  if the encrypting key stored in user settings directory is incorrect");
    System.out.println("                               N: prompt to input encrypting key");
    System.out.println("  -sync=Y/N/\"\"                 Y: enable Sync option to delete extra files in the DIRECTORY to restore files to, never prompt");
    System.out.println("                               N: do NOT delete extra files");
    System.out.println("                               \"\": enable Sync option, prompt before delete any extra file");
    System.out.println("  -to=DIRECTORY                specify the DIRECTORY to restore files to");
    System.out.println("                               \"\": restore to original location");
    System.out.println();
    System.out.println("DATE FORMAT:");
    System.out.println("  yyyy  year");
    System.out.println("  MM    month in year");
    System.out.println("  dd    day in month");
    System.out.println("  HH    hour in day");
    System.out.println("  mm    minute in hour");
    System.out.println("  ss    second in minute");
  }
  
  // Rethrows any throwable, checked or not, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast is unchecked and erased, so the original throwable is thrown as is. Callers write
    // throw sneakyThrow(t) so the compiler treats the path as ending; the return value is never
    // produced.
    throw (T) thrown;
  }
}
