/*
 * Command-line decryption tool that restores files from an encrypted backup set, taking its
 * settings from arguments, from a saved default.df file, or from console prompts. main collects
 * the options into locals, builds an AppConfig from the application home, locates the backup set
 * from the -source path and constructs a Decrypt, then copies the hypervisor settings onto its
 * fields before calling restore(). executeRestore turns the stored options into a FileDecryptSet
 * and FileBackupOptions and starts one of three task classes, chosen by the backup set's platform
 * string. Failures while parsing arguments exit with status 1, as do failures during restore,
 * after the original arguments are printed.
 */
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.MSVMExpt;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreDestination;
import com.ixdaria.obc.ExchangeDecryptSetTask;
import com.ixdaria.obc.DecryptListCmd;
import com.ixdaria.obc.DecryptSetListTask;
import com.ixdaria.obc.DecryptSetTask;
import com.ixdaria.obc.FileBackupOptions;
import com.ixdaria.obc.FileDecryptSet;
import com.ixdaria.obc.SimpleNameFilter;
import com.ixdaria.obc.BackupSetEntry;
import com.ixdaria.obc.RestoreContext;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.ui.ConfirmConsole;
import com.ixdaria.obc.ui.ConsolePrompt;
import com.ixdaria.obc.ui.ObcUiConstants;
import com.ixdaria.obc.ui.PromptConsole;

import lombok.SneakyThrows;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;

/**
 * Extends Restore, which receives the shared restore options from the constructor; executeRestore
 * reads them back as inherited fields such as snapshotDate, context, backupSet and sourcePath.
 */
public class Decrypt extends Restore {
    /**
     * Decryption key, passed unchanged to whichever decrypt task executeRestore starts.
     */
    private String key;
    /**
     * Settings of the original hypervisor. They are not constructor parameters: main assigns them
     * directly after construction, and null means the option was not given. Only the VMware branch
     * of executeRestore passes them on.
     */
    private String hypervisorHost = null;
    private String hypervisorPort = null;
    private String hypervisorType = null;
    private String hypervisorLoginAccount = null;
    private String hypervisorLoginPassword = null;
    private String hypervisorSshPort = null;



    /**
     * Forwards every option except the key to Restore; the key is kept locally for the decrypt
     * tasks.
     */
    public Decrypt(AppConfig context, BackupSetEntry backupSet, String sourcePath,
                    RestoreDestination dstPath, int overwriteMode, String snapshotDate,
                    boolean restorePermissions, boolean skipInvalidKey, boolean syncEnabled,
                    int syncMode, int maxRetry, SimpleNameFilter filter, boolean followLink,
                    boolean marshalTargetPath, String key) {
        super(
            context, backupSet, sourcePath, dstPath, overwriteMode, snapshotDate,
            restorePermissions, skipInvalidKey, syncEnabled, syncMode, maxRetry,
            filter, followLink,marshalTargetPath);

        this.key = key;
    }

    protected void executeRestore(RestoreContext rctx) throws
            MSExMessageExpt,
            MSExchangeExpt.ExchangeFailLoadNativeDll,
            MSExchangeExpt.ExchangeNotInstalled,
            MSExchangeExpt.ExchangeVersionMismatch,
            MSExchangeExpt.UnableToLoadLibrary,
            MSVMExpt {
        // Captures the current time once, so the same formatted value serves as the snapshot date
        // when "Current" was requested and as the time handed to the task.
        String current=DebugUtil.formatDate (System.currentTimeMillis());
        // The comparison ignores case, so "current" or "CURRENT" also resolve to the time captured
        // above; any other value is used as given for the date filter.
        if (snapshotDate.equalsIgnoreCase ("Current"))
            snapshotDate = current;
        // Builds the set to decrypt from the backup set, limited to the chosen snapshot by the
        // date filter.
        FileDecryptSet fds = new FileDecryptSet (context, backupSet);
        fds.setDateFilter(snapshotDate);
        // Add sourcePath into fds
        RestoreFile sourcePath = new RestoreFile ();
        // A local RestoreFile named sourcePath shadows the inherited field, so the path string has
        // to be read through this.sourcePath.
        sourcePath.setFullPath (this.sourcePath);
        // Both job fields get the same fixed timestamp string and the type is a single space
        // before the entry is added to the set's file list.
        sourcePath.setInBackupJob ("1970-01-01-00-00-00");
        sourcePath.setBackupJob ("1970-01-01-00-00-00");
        sourcePath.setType (" ");
        fds.getFiles ().add (sourcePath);
        // The permissions flag from -setPermission or the default file is passed to the set
        // through setEnabled.
        fds.setEnabled(restorePermissions);

        // Bundles the sync, link and target-path flags with console prompt and confirm handlers
        // tied to listener; every task receives this options object.
        FileBackupOptions options = FileBackupOptions.createWith(
            syncEnabled,
            followLink,
            marshalTargetPath,
            false,
            new java.lang.Object[]{
                new PromptConsole (listener),
                new ConfirmConsole (-1, listener),
                new ConsolePrompt (),
                new ObcUiConstants ()
            }
        );

        // Start MVS Restore Set
        if ("Microsoft Windows Virtualization".equals (fds.getRestoreJob ().getPlatform ()))
            new DecryptSetListTask(context, fds, current, this.key, destination, options, rctx).run ();
        // Start VMWare Restore Set
        else if ("VMware Virtualization".equals(fds.getRestoreJob().getPlatform())) {
            // Platform strings are compared exactly. Only this branch uses the hypervisor fields,
            // and a null in any of them means the matching option was absent or, for the host,
            // blank. Any platform other than the Hyper-V and VMware strings falls to the Exchange
            // task below, which also receives the filter, skipInvalidKey, overwrite, sync and
            // retry settings.
            new DecryptSetTask(context, fds, current, this.key, destination, options, rctx,
                    this.hypervisorHost, this.hypervisorPort, this.hypervisorType,
                    this.hypervisorLoginAccount, this.hypervisorLoginPassword,
                    this.hypervisorSshPort, null).run ();
        }
            // Start Exchange Restore Set
        else
            new ExchangeDecryptSetTask (context, fds, current, this.key, destination, rctx,
                    this.filter, this.skipInvalidKey, this.overwriteMode, this.syncMode, this.maxRetry, options, rctx).run ();
    }

    @SneakyThrows
    public static void main(String[] args) {
        // Message printed when -source has an empty value, after which main returns without
        // restoring.
        String WRONG_SOURCE_LOCATION  = AppConfig.getObcRes().getMessage ("WRONG_SOURCE_LOCATION");
    	// Defaults used when neither arguments nor prompts change them: overwrite mode -1,
    	// snapshot "Current", empty paths and key, permissions restored and links followed.
    	int overwriteMode = -1;
        String snapshotDate = "Current";
        String destination = "";
        String src = "";
        String AppHome = "";
        boolean restorePermissions = true;
        boolean skipInvalidKey = false;
        boolean syncEnabled = false;
        int syncMode = -1;  // Default to always prompt the user
        boolean followLink = true;
        boolean marshalTargetPath = false;
        SimpleNameFilter filter = null;
        String source = "";
        String key = "";
        String hypervisorHost = null;
        String hypervisorPort = null;
        String hypervisorType = null;
        String hypervisorLoginAccount = null;
        String hypervisorLoginPassword = null;
        String hypervisorSshPort = null;
        File defaultFile = null;

        // With arguments, each one is matched by prefix against the tests below in order, and the
        // first matching test wins. Values come from extractValue. Any throw from parsing or
        // validation reaches the catch and exits with status 1.
        if (args.length != 0) {
            try {
                for (int i = 0; i < args.length; i++) {
                    // -all sets overwrite mode 3 and -none sets 5, while the console answers use 2
                    // and 4; when both options are given, the later one wins.
                    if (args[i].startsWith("-all")) {
                        overwriteMode = 3;
                    } else if (args[i].startsWith("-date")) {
                        // validateDate may throw for a bad date, which ends at the catch below
                        // with exit status 1.
                        String date = validateDate(extractValue(args[i]));
                        snapshotDate = date;
                    } else if (args[i].startsWith("-default")) {
                        // Reads exactly six trimmed lines from default.df in the working
                        // directory, in the order the console save below writes them: source,
                        // destination, key, overwrite mode, snapshot date and application home.
                        int ptr = 0;
                        String[] iStr = new String[6];
                        BufferedReader rDefault = new BufferedReader(new FileReader("default.df"));
                        String tem = "";
                        for (ptr = 0; ptr < iStr.length; ptr++) {
                            tem = rDefault.readLine();
                            if (tem == null) {
                                break;
                            }
                            iStr[ptr] = tem.trim();
                        }
                        rDefault.close();
                        // ptr stays below six only when the file ran out early; for example, a
                        // four-line file leaves ptr at 4 and the exception is raised. A missing
                        // file already throws from FileReader. Both cases end with exit status 1.
                        if (ptr < iStr.length) {
                            throw new Exception("Information not enough in default setting file.");
                        }
                        source = iStr[0];
                        destination = iStr[1];
                        key = iStr[2];
                        // A non-numeric fourth line makes parseInt throw, which also ends with
                        // exit status 1.
                        overwriteMode = Integer.parseInt(iStr[3]);
                        snapshotDate = iStr[4];
                        AppHome = iStr[5];
                        iStr = null;
                        // Leaves the argument loop, so options after -default are ignored. Options
                        // before it keep their values unless the file replaces them, which it does
                        // for all six of its fields.
                        break;
                    } else if (args[i].startsWith("-Filter")) {
                        // A null filter from parseFilter only prints a notice; decryption
                        // continues without filtering.
                        filter = parseFilter(extractValue(args[i]));
                        // See if filter existed
                        if (filter == null) {
                            System.out.println("Filter Pattern not set, filter would not apply to decrypt");
                        }
                    } else if (args[i].startsWith("-followLink")) {
                        followLink = parseFollowLink(extractValue(args[i]));
                    } else if (args[i].startsWith("-marshalTargetPath")) {
                        // Unlike the other options, parseMarshalTargetPath receives the whole
                        // argument rather than an extracted value.
                        marshalTargetPath = parseMarshalTargetPath(args[i]);

                    } else if (args[i].startsWith("-from")) {
                        // -from fills src, the path inside the backup set that executeRestore adds
                        // to the decrypt set; console mode never sets it, so it stays empty there.
                        src = extractValue(args[i]);
                    } else if (args[i].startsWith("-help")) {
                        // Prints the usage and exits with status 0 without restoring.
                        printUsage();
                        System.exit(0);
                    } else if (args[i].startsWith("-AppHome")) {
                        // validateAppHome may reject the value, which exits with status 1 through
                        // the catch.
                        AppHome = validateAppHome(extractValue(args[i]));
                    } else if (args[i].startsWith("-key")) {
                        key = extractValue(args[i]);
                    } else if (args[i].startsWith("-none")) {
                        overwriteMode = 5;
                    } else if (args[i].startsWith("-setPermission")) {
                        restorePermissions = parsePermission(extractValue(args[i]));
                    } else if (args[i].startsWith("-skipInvalidKey")) {
                        skipInvalidKey = parseSkipInvalidKey(extractValue(args[i]));
                    } else if (args[i].startsWith("-source")) {
                        // -source is the backup set location that is later split into a directory
                        // and a set name; an empty value prints the message and returns from main.
                        source = extractValue(args[i]);
                        // Check if source given
                        if ("".equals(source)) {
                            System.out.println (WRONG_SOURCE_LOCATION);
                            return;
                        }
                    } else if (args[i].startsWith("-sync")) {
                        // An empty value turns sync on with mode -1 so the user is prompted. A
                        // value that parseSyncDelete accepts turns it on with mode 3, and anything
                        // else turns it off with mode 5.
                        String temp = extractValue(args[i]);
                        if ("".equals(temp)) {
                            syncEnabled = true;
                            syncMode = -1;      // Prompt to ask
                        } else if (parseSyncDelete(temp)) {
                            syncEnabled = true;
                            syncMode = 3;
                        } else {
                            syncEnabled = false;
                            syncMode = 5;       // sync mode is not required
                        }
                    } else if (args[i].startsWith("-to")) {
                        // An empty -to value leads to the no-argument RestoreDestination further
                        // down.
                        destination = extractValue(args[i]);
                    // hypervisor args
                    } else if (args[i].startsWith("-originalHypervisorSshport")) {
                        hypervisorSshPort = extractValue(args[i]);
                    } else if (args[i].startsWith("-originalHypervisorLoginAccount")) {
                        hypervisorLoginAccount = extractValue(args[i]);
                    } else if (args[i].startsWith("-originalHypervisorLoginPassword")) {
                        hypervisorLoginPassword = extractValue(args[i]);
                    } else if (args[i].startsWith("-originalHypervisorType")) {
                        hypervisorType = extractValue(args[i]);
                    } else if (args[i].startsWith("-originalHypervisorPort")) {
                        hypervisorPort = extractValue(args[i]);
                    } else if (args[i].startsWith("-originalHypervisor")) {
                        // This test has to stay after the five longer -originalHypervisor options,
                        // because each of them also starts with this prefix and would otherwise be
                        // taken as the host. A value of only spaces becomes null.
                        hypervisorHost = extractValue(args[i]);
                        hypervisorHost = hypervisorHost.trim().equals("") ? null : hypervisorHost;
                    }
                }
            } catch (Throwable e) {
                // Any failure during parsing, including a missing or short default file, prints
                // only the message and exits with status 1.
                System.out.println(e.getMessage());
            	System.exit(1);
            }
        } else { // Not command line
            // Without arguments, only source, destination, key and application home are asked for,
            // so the filter, sync, link, permission and hypervisor settings keep their defaults.
            System.out.print("Enter Source File Location ");
            source = stdinReader.readLine();
            System.out.print("Enter path of file(s) restore to: ");
            destination = stdinReader.readLine();
            System.out.print("Enter Decrypting Key: ");
            key = stdinReader.readLine();
            System.out.print("Enter Application Location: ");
            AppHome = stdinReader.readLine();
            System.out.print("Do you want automatic overwrite files? Yes/No >> ");
            String ows = stdinReader.readLine().toLowerCase();
            // Answers are lowercased, so "Yes" or "YES" count; any answer other than yes or no
            // leaves the overwrite mode at -1.
            if ("yes".equals(ows)) {
                overwriteMode = 2;
            } else if ("no".equals(ows)) {
                overwriteMode = 4;
            }
            System.out.print("Do you want to restore from previous date? Yes/No >> ");
            ows = stdinReader.readLine().toLowerCase();
            if ("yes".equals(ows)) {
                System.out.println("Please enter the date you want to restore (yyyy-MM-dd-HH-mm)");
                System.out.println("eg: 10 Jan,2005 16:31 -> 2005-01-10-16-31");
                // The entered date is stored as typed, without the validateDate check used for
                // -date.
                snapshotDate = stdinReader.readLine();
            } else if ("no".equals(ows)) {
                snapshotDate = "Current";
            }
            System.out.print("Do you want to save setting as default? Yes/No >> ");
            ows = stdinReader.readLine().toLowerCase();
            // Writes the six values one per line, including the key, in the order the -default
            // branch reads them back; any existing default.df in the working directory is
            // replaced.
            if ("yes".equals(ows)) {
                FileOutputStream saveDefault = null;
                saveDefault = new FileOutputStream("default.df");
                PrintStream pSaveDefault = new PrintStream(saveDefault);
                pSaveDefault.println(source);
                pSaveDefault.println(destination);
                pSaveDefault.println(key);
                pSaveDefault.println(overwriteMode);
                pSaveDefault.println(snapshotDate);
                pSaveDefault.println(AppHome);
                saveDefault.close();
                saveDefault = null;
                pSaveDefault = null;
                System.out.println("Default file is created!");
            } else if ("no".equals(ows)) {
                System.out.println("Default file is not created!");
            }
        } // Reading args

        // Loads the application configuration from the chosen home, which is still empty if no
        // home was given.
        AppConfig context = new AppConfig (AppHome);

        // Splits source at its last File.separator into directory and set name; for example,
        // "/data/bk/123" gives "/data/bk" and "123". A source without a separator makes substring
        // throw, and that exception leaves main.
        BackupSetEntry bs = DecryptListCmd.findBackupSet(context, source.substring (0, source.lastIndexOf (File.separator)), source.substring (source.lastIndexOf (File.separator) + 1, source.length ()));
        RestoreDestination dstPath = null;

        // A null or blank destination uses the no-argument RestoreDestination, which the usage
        // text describes as restoring to the original location.
        if (destination != null && !"".equals(destination.trim())) {
            dstPath = new RestoreDestination(destination);
        } else {
            dstPath = new RestoreDestination();
        }

        // src, the -from path, becomes the source path inside the set, and maxRetry is fixed at 5
        // with no option to change it.
        Decrypt parg = new Decrypt(context, bs, src, dstPath, overwriteMode, snapshotDate,
                                restorePermissions, skipInvalidKey, syncEnabled, syncMode,5, filter,followLink, marshalTargetPath, key);

        // The hypervisor values are assigned after construction and before restore(), since the
        // constructor has no parameters for them.
        parg.hypervisorHost = hypervisorHost;
        parg.hypervisorPort = hypervisorPort;
        parg.hypervisorType = hypervisorType;
        parg.hypervisorLoginAccount = hypervisorLoginAccount;
        parg.hypervisorLoginPassword = hypervisorLoginPassword;
        parg.hypervisorSshPort = hypervisorSshPort;

        try {
            parg.restore ();
        } catch (Exception e) {
            // The arguments are printed only when the restore fails. The process then exits with
            // status 1.
            printArguments("[Decrypt.main]", args);
            // Prints the message and then the full stack trace, both to standard error.
            System.err.print(e.getMessage());
            e.printStackTrace(System.err);
            System.exit(1);
        }
        // Explicit exit with status 0 after a successful restore.
        System.exit(0);
    }

    /**
     * Prints the option summary. main matches options by case-sensitive prefix, so an argument is
     * recognised only when it starts with one of the spellings tested there.
     */
    private static void printUsage() {
        System.out.println();
        System.out.println("Usage: Decrypt [OPTION]");
        System.out.println("Decrypt file(s) from backup files.");
        System.out.println();
        System.out.println("  -all                         overwrite existing files with the backup files, never prompt");
        System.out.println("  -home=DIRECTORY              specify the DIRECTORY of application installation location");
        System.out.println("  -SourceFromDir=DIRECTORY     specify the DIRECTORY of files go to decrypt");
        System.out.println("  -key=TEXT                    specify the TEXT as the key for decrypt");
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
        System.out.println("  -skipInvalidKey=Y/N          Y: skip to restore files,");
        System.out.println("                                  if the encrypting key stored in user settings directory is incorrect");
        System.out.println("                               N: prompt to input encrypting key");
        System.out.println("  -sync=Y/N/\"\"                 Y: enable Sync option to delete extra files in the DIRECTORY to restore files to, never prompt");
        System.out.println("                               N: do NOT delete extra files");
        System.out.println("                               \"\": enable Sync option, prompt before delete any extra file");
        System.out.println("  -to=DIRECTORY                specify the DIRECTORY to restore files to");
        System.out.println("                               \"\": restore to original location");
        System.out.println();
        System.out.println("Additional OPTION for VMWare BackupSet:");
        System.out.println("  -originalHypervisorType=VMware Server 2/VMware ESX/VMware ESXi      specify the version of VMWare to decrypt");
        System.out.println("  -originalHypervisor=HOST                                            specify the host ip address of VMWare to decrypt");
        System.out.println("  -originalHypervisorPort=PORT                                        specify the port number of VMWare to decrypt");
        System.out.println("  -originalHypervisorLoginAccount=LOGIN_NAME                          specify the login name of VMWare to decrypt");
        System.out.println("  -originalHypervisorLoginPassword=PASSWORD                           specify the login password of VMWare to decrypt");
        System.out.println("  -originalHypervisorSshport=PORT                                     specify the ssh port number of VMWare to decrypt");
        System.out.println();
        System.out.println("DATE FORMAT:");
        System.out.println("  yyyy  year");
        System.out.println("  MM    month in year");
        System.out.println("  dd    day in month");
        System.out.println("  HH    hour in day");
        System.out.println("  mm    minute in hour");
        System.out.println("  ss    second in minute");
    }
}
