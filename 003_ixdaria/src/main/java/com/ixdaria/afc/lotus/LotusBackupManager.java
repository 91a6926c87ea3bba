/*
 * Base class for backing up and restoring Notes client and Domino server data through a JNI
 * library, with one subclass per product. The static factories keep a single current manager keyed
 * by notes.ini path, and a request for another path terminates the old one. A new manager is then
 * constructed, which loads the native library once per JVM; the factory checks that the installed
 * libraries match the JVM's bitness, sets native debugging, calls initNotes and configures the
 * pre-backup action. Worker threads call initThread before native work and termThread after it. On
 * top of the native calls sit recursive walks: backup copies a tree of databases out, while
 * restoreTransLog, startDominoRestore and restoreAll put it back.
 */
package com.ixdaria.afc.lotus;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.RegistryUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.Platform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

public abstract class LotusBackupManager
{
    /**
     * Turns on console tracing and full stack traces in getStackMessages when the system property
     * equals "true" in any letter case.
     */
    public final static boolean debugEnabled = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.lotus.debug"));

    /**
     * Parsed by configureDebug: unset or empty means level 0, and a non-numeric value throws
     * NumberFormatException.
     */
    public final static String nativeDebugSetting = System.getProperty("com.ixdaria.afc.lotus.native.debug");

    /**
     * Parsed by configurePreBackupAction; unset or empty leaves the size at -1.
     */
    public final static String nativeMinBufreeSize = System.getProperty("com.ixdaria.afc.lotus.native.minbufreesize");

    protected String notesIniPath = null;

    /**
     * Set only after System.loadLibrary succeeds, so a failed load is tried again by the next
     * constructor.
     */
    private static boolean initialized = false; // To prevent multiple initialization

    /**
     * The one manager the static methods act on; it is replaced by the factories and cleared by
     * releaseManager.
     */
    private static LotusBackupManager currentManager = null;

    /**
     * Kept lower-case because isDatabase lowercases the extension before the lookup.
     */
    public final static String[] DATABASE_EXTENSIONS = new String[] {"box", "nsf", "ntf"};

    public final static String[] TRANS_LOG_EXTENSIONS = new String[] {"txn", "lfh"};

    /**
     * A fixed-size list view of DATABASE_EXTENSIONS, used by isDatabase.
     */
    public static final List DATABASE_EXTENSION_LIST = Arrays.asList(DATABASE_EXTENSIONS);

    /**
     * Set by startDominoRestore to the resolved transaction log directory.
     */
    String transLogDir;

    public String getNotesIniPath()
    {
        return notesIniPath;
    }

    public abstract String getAppDir();

    public abstract String getDataDir();

    public abstract String getVersion();

    public abstract LotusFile[] listFiles(String dbPath, String dir);

    public abstract LotusFile[] listDBFiles(String dbPath, String dir);

    public abstract String backupDB(String dbPath, String sourcePath, String targetPath, long lastModified);

    public abstract String copyFile(String dbPath, String sourcePath, String targetPath, long lastModified);

    /**
     * Native copy by absolute paths, with no dbPath and no timestamp reset afterwards.
     */
    public String copyFileAbsolute(String sourcePath, String targetPath)
    {
        return copyNotesFile(sourcePath, targetPath);
    }

    /**
     * Passes an empty archive folder to the subclass.
     */
    public String spoolArchiveLogs(String archiveFilename)
    {
        return spoolArchiveLogs(archiveFilename, "");
    }

    public abstract String spoolArchiveLogs(String archiveFilename, String archiveFolder);

    public abstract String getEnvironmentString(String variable);

    public abstract String recoverBackupFile(String filename, String path, boolean unused, boolean forceRecover,
                                             boolean sign);

    public abstract String restoreDB(String dbPath, String templateDbPath, String logDir);

    public abstract String getTransLogStyle();

    public abstract boolean setEnvironmentInt(String variable, int value);

    public abstract boolean setEnvironmentVariable(String variable, String value);

    public abstract void restore(String srcPath, String relSrcPath, String dstPath, String archiveLogDir,
                                 String tempDirectory, boolean recoverFiles, boolean createIndex, boolean sign);

    public native boolean chownNotes(String path);

    public native boolean mkdirs(String path) throws LotusExpt;

    protected native String getNotesAppDir(int type);

    protected native String getNotesDataDir();

    protected native String getNotesVersion();

    protected native String[] listNotesFiles(String dbPath, String dir);

    protected native String[] listNotesDBFiles(String dbPath, String dir);

    protected native String backupNotesDB(String dbPath, String targetPath);

    protected native String copyNotesDataFile(String dbPath, String sourcePath, String targetPath);

    protected native String copyNotesFile(String sourcePath, String targetPath);

    protected native String spoolNotesArchiveLogs(String archiveFilename, String archiveFolder);

    protected native String getNotesEnvironmentString(String variable);

    protected native String recoverNotesBackupFile(String filename, String path, boolean unused,
                                                    boolean forceRecover, boolean sign);

    protected native String restoreNotesDB(String dbPath, String templateDbPath, String logDir);

    protected native String getNotesTransLogStyle();

    protected native boolean setNotesEnvironmentInt(String variable, int value);

    protected native boolean setNotesEnvironmentVariable(String variable, String value);

    protected native void appendJavaLibraryPath(String path);

    /**
     * The factories pass module 0 for the Notes client and 1 for the Domino server.
     */
    protected native int initNotes(int module, String user_path, String path);

    protected native void termNotes();

    protected native int initNotesThread();

    protected native void termNotesThread();

    protected native void setDebug(int level);

    protected native void setPreBackupAction(int minBufreeSize, int unused);

    protected void configureDebug()
    {
        // Level 0 when the property is unset or empty; otherwise its integer value, so "3" gives
        // setDebug(3).
        if (nativeDebugSetting == null || "".equals(nativeDebugSetting))
        {
            setDebug(0);
        }
        else
        {
            setDebug(Integer.valueOf(nativeDebugSetting));
        }
    }

    protected void configurePreBackupAction(boolean isDomino, int arch)
    {
        int minBufreeSize = -1;

        // True only for a Domino server whose libraries are 32-bit (arch 0); it is sent to native
        // code as 1, otherwise as 0.
        boolean unused = (isDomino && (arch == 0));

        if (nativeMinBufreeSize != null && !"".equals(nativeMinBufreeSize))
        {
            // A property of "1024" makes 1024 the first argument. Non-numeric text throws
            // NumberFormatException, which the factories catch so they can terminate native Notes.
            minBufreeSize = Integer.valueOf(nativeMinBufreeSize);
        }

        setPreBackupAction(minBufreeSize, (unused ? 1 : 0));
    }

    /**
     * Returns the current manager unchanged when it was created for an equal notes.ini path,
     * compared as an exact string. Otherwise the old manager is terminated first, so a failure
     * later on leaves no current manager.
     */
    public static LotusBackupManager getNotesManager(String notesIniPath, String userPath) throws LotusExpt
    {
        if (createNotesIniFile(notesIniPath) == null)
        {
            throw new LotusExpt.InvalidNotesIni(notesIniPath);
        }
        else if (currentManager != null && currentManager.getNotesIniPath().equals(notesIniPath))
        {
            return currentManager;
        }
        else
        {
            releaseManager();

            LotusBackupManager manager = new LotusBackupManager$Notes(notesIniPath);

            // Runs before initNotes, so a bitness mismatch throws InvalidVM before native Notes is
            // initialized.
            int nArch = manager.detectLibraryArchitecture();

            // The debug level is set ahead of initNotes so native initialization already runs with
            // it.
            manager.configureDebug();

            // The returned status is only printed when debugging; it is not checked.
            int nResult = manager.initNotes(0, userPath, notesIniPath);

            if (debugEnabled)
            {
                System.out.println("[LotusBackupManager] getNotesManager initial (" + nResult + ") : " + notesIniPath);
            }

            // If this step throws, native Notes is terminated before the exception is rethrown,
            // and currentManager stays null because releaseManager already cleared it.
            try
            {
                manager.configurePreBackupAction(false, nArch);
            }
            catch (RuntimeException e)
            {
                manager.termNotes();
                throw e;
            }

            // Recorded only after every step above has succeeded.
            currentManager = manager;

            return manager;
        }
    }

    /**
     * Same sequence as getNotesManager, but it builds the Domino subclass and passes module 1 and
     * isDomino true.
     */
    public static LotusBackupManager getDominoManager(String notesIniPath, String userPath) throws LotusExpt
    {
        if (createNotesIniFile(notesIniPath) == null)
        {
            throw new LotusExpt.InvalidNotesIni(notesIniPath);
        }
        else if (currentManager != null && currentManager.getNotesIniPath().equals(notesIniPath))
        {
            return currentManager;
        }
        else
        {
            releaseManager();

            LotusBackupManager manager = new LotusBackupManager$Domino(notesIniPath);

            int arch = manager.detectLibraryArchitecture();

            manager.configureDebug();

            int nResult = manager.initNotes(1, userPath, notesIniPath);

            if (debugEnabled)
            {
                System.out.println("[LotusBackupManager] getDominoManager initial (" + nResult + ") : " + notesIniPath);
            }

            try
            {
                manager.configurePreBackupAction(true, arch);
            }
            catch (RuntimeException e)
            {
                manager.termNotes();
                throw e;
            }

            currentManager = manager;

            return manager;
        }
    }

    /**
     * Terminates native Notes for the current manager and clears it; does nothing when there is
     * none.
     */
    public static void releaseManager()
    {
        if (currentManager != null)
        {
            if (debugEnabled)
            {
                System.out.println("[LotusBackupManager] releaseManager");
            }

            currentManager.termNotes();

            currentManager = null;
        }
    }

    /**
     * Returns false when no manager exists or when the native call returns a non-zero status.
     */
    public static boolean initThread()
    {
        boolean isSuccessful = false;

        if (currentManager != null)
        {
            if (debugEnabled)
            {
                System.out.println("[LotusBackupManager] initThread");
            }

            int n = currentManager.initNotesThread();

            // 0 means success
            isSuccessful = (n == 0);
        }

        return isSuccessful;
    }

    /**
     * Does nothing when there is no current manager.
     */
    public static void termThread()
    {
        if (currentManager != null)
        {
            if (debugEnabled)
            {
                System.out.println("[LotusBackupManager] termThread");
            }

            currentManager.termNotesThread();
        }
    }

    /**
     * Returns 0 for 32-bit and 1 for 64-bit libraries: from the registry on Windows, and from the
     * ELF header of libnotes.so elsewhere.
     */
    public static int getLibraryArchitecture(boolean isDomino, String notesPath) throws LotusExpt
    {
        int arch = -1;

        if (Platform.isWindows)
            arch = getRegistryArchitecture(isDomino);
        else
            arch = getArchitectureFromNotesIni(notesPath);

        return arch;
    }

    protected static int getRegistryArchitecture(boolean isDomino)
    {
        RegistryUtil u = new RegistryUtil();

        String regKey = isDomino ? "HKEY_LOCAL_MACHINE\\Software\\Lotus\\Domino\\Path" : "HKEY_LOCAL_MACHINE\\Software\\Lotus\\Notes\\Path";

        String result = u.getRegistryValue(regKey, 0, 1);

        // A non-empty value from the first lookup means the product was found with the JVM's own
        // bitness, so the JVM's bitness decides the result.
        if (!"".equals(result)) // same bitness as the JVM
        {
            return Platform.is64BitJvm ? 1 : 0;
        }
        else if (Platform.is64BitJvm)
        {
            // A 64-bit JVM retries with the flag the code comment marks as X86; a hit means 32-bit
            // libraries.
            result = u.getRegistryValue(regKey, 512, 1);

            if (!"".equals(result)) // X86
            {
                return 0;
            }
        }
        else
        {
            // A 32-bit JVM retries with the flag marked X64; a hit means 64-bit libraries.
            result = u.getRegistryValue(regKey, 256, 1);

            if (!"".equals(result)) // X64
            {
                return 1;
            }
        }

        // No lookup found the value, so this throws NotesNotInstalled or DominoNotInstalled, with
        // the key in the reason.
        throwNotInstalled(isDomino, "Failed to read registry from \"" + regKey + "\"");

        return -1; //Unreachable statement
    }

    protected static int getArchitectureFromNotesIni(String notesPath) throws LotusExpt
    {
        // The NotesIniFile supplies the program directory that holds libnotes.so.
        LotusBackupManager$NotesIniFile niFile = createNotesIniFile(notesPath);

        // Open libnotes.so
        try
        {
            File libNotes = new File(niFile.getAppDir(), "libnotes.so");

            return LotusBackupManager$ELFArchitectureIdentifier.getELFFileArchitecture(libNotes.getAbsolutePath());
        }
        catch (Exception e)
        {
            // Every failure, including the undeclared checked exceptions from the ELF reader,
            // becomes a LotusExpt that keeps only the message.
            throw new LotusExpt(e.getMessage());
        }
    }

    private static LotusBackupManager$NotesIniFile createNotesIniFile(String notesPath)
    {
        return new LotusBackupManager$NotesIniFile(notesPath);
    }

    /**
     * Both default paths are empty strings, which registerWrapper treats as no known directory.
     */
    public static String getNotesDefaultNotesIniPath()
    {
        return "";
    }

    public static String getDominoDefaultNotesIniPath()
    {
        return "";
    }

    protected LotusBackupManager(String type, String notesIniPath) throws LotusExpt
    {
        this.notesIniPath = notesIniPath;

        // Only Windows and Linux are accepted; any other system gets an unchecked exception.
        if (!Platform.isWindows && !Platform.isLinux)
        {
            throw new RuntimeException("[LotusBackupManager] OS not supported: " + Platform.osName);
        }

        // The Notes client is rejected on a 64-bit JVM here, before any library is loaded.
        if ("Notes".equals(type) && Platform.is64BitJvm)
        {
            throw new LotusExpt$InvalidVM("Please use a 32-bit JVM to backup IBM Notes Client");
        }

        // Loaded once per JVM. loadLibrary maps the name, so LotusJNIWinX64 becomes
        // LotusJNIWinX64.dll on 64-bit Windows and 32-bit Linux uses libLotusJNILinX86.so;
        // fullLibName appears only in error messages.
        if (!initialized)
        {
            String libName = LotusBackupManager.getNativeLibName("LotusJNI");
            String fullLibName;

            if (Platform.isWindows)
            {
                fullLibName = libName + ".dll";
            }
            else
            {
                fullLibName = "lib" + libName + ".so";
            }

            try
            {
                System.loadLibrary(libName);
                initialized = true;

                if (Platform.isWindows)
                {
                    // Must run after the load succeeds because it is itself a native method of the
                    // library just loaded.
                    appendJavaLibraryPath(System.getProperty("java.library.path"));
                }
            }
            catch (SecurityException securityEx)
            {
                String errMsg = "[SecurityException] Unable to load " + fullLibName + ". Error=" +
                                securityEx.getMessage();

                // Both kinds of load failure surface as LotusExpt and leave initialized false.
                throw new LotusExpt(errMsg);
            }
            catch (UnsatisfiedLinkError linkError)
            {
                String errMsg = "[UnsatisfiedLinkError] Unable to load " + fullLibName + "." +
                                " Working Directory = '" + System.getProperty("user.dir") + "'" +
                                " Library Path = '" + System.getProperty("java.library.path") + "'" +
                                " Error = '" + LotusBackupManager.getStackMessages(linkError) + "'";

                throw new LotusExpt(errMsg);
            }
        }
    }

    /**
     * Appends Win or Lin, then X64 or X86 by JVM bitness, so "LotusJNI" on 32-bit Linux gives
     * "LotusJNILinX86"; on any other OS only the bitness suffix is added.
     */
    public static final String getNativeLibName(String name)
    {
        String libName = name;

        if (Platform.isWindows)
            libName += "Win";
        else if (Platform.isLinux)
            libName += "Lin";

        if (Platform.is64BitJvm)
            libName += "X64";
        else
            libName += "X86";

        return libName;
    }

    /**
     * This overload and those for listDBFiles, copyFile and backupDB pass the two-quote dbPath.
     * The subclasses' backupDB and copyFile respond to that value by setting the target's
     * modification time to lastModified.
     */
    public LotusFile[] listFiles(String dir)
    {
        return listFiles("\"\"", dir);
    }

    public LotusFile[] listDBFiles(String dir)
    {
        return listDBFiles("\"\"", dir);
    }

    public String copyFile(String filePath, String targetPath, long lastModified)
    {
        return copyFile("\"\"", filePath, targetPath, lastModified);
    }

    public String getTransactionLogDir()
    {
        // TRANSLOG_Path is read through the subclass; a null or empty value is returned as is,
        // which isTransLogEnabled treats as logging off.
        String path = getEnvironmentString("TRANSLOG_Path");

        if (path != null && !path.equals(""))
        {
            // On Windows, a path with no drive colon and no leading UNC prefix counts as relative.
            // Data dir "C:\Notes\Data\" and "logdir" give "C:\Notes\Data\logdir", with the
            // trailing separator trimmed first.
            if (Platform.isWindows && !path.contains(":") && !path.startsWith("\\\\"))
            {
                path = StringUtil.trimTrailing(getDataDir(), File.separator) + File.separator + path;
            }
            else if (!Platform.isWindows && !path.startsWith("/"))
            {
                // Elsewhere, any path not starting with "/" counts as relative, so
                // "/local/notesdata" and "translog" give "/local/notesdata/translog".
                path = StringUtil.trimTrailing(getDataDir(), File.separator) + File.separator + path;
            }
        }

        return path;
    }

    public String backupDB(String sourcePath, String targetPath, long lastModified)
    {
        return backupDB("\"\"", sourcePath, targetPath, lastModified);
    }

    protected abstract void require32BitJvm() throws LotusExpt$InvalidVM;

    protected abstract void require64BitJvm() throws LotusExpt$InvalidVM;

    /**
     * Always throws. The default exception's message is kept, with ", Reason=" and msg appended
     * when msg is non-empty. The method is declared void, so callers add an unreachable return.
     */
    protected static void throwNotInstalled(boolean isDomino, String msg)
    {
        LotusExpt ex = null;

        if (isDomino)
        {
            ex = new LotusExpt.DominoNotInstalled();

            if (msg != null && !"".equals(msg))
            {
                ex = new LotusExpt.DominoNotInstalled(ex.getMessage() + ", Reason=" + msg);
            }
        }
        else
        {
            ex = new LotusExpt.NotesNotInstalled();

            if (msg != null && !"".equals(msg))
            {
                ex = new LotusExpt.NotesNotInstalled(ex.getMessage() + ", Reason=" + msg);
            }
        }

        throw sneakyThrow(ex); // thrown unchecked, so no "throws" clause is needed
    }

    /**
     * An arch of 0 on a 64-bit JVM calls require32BitJvm, and any other value on a 32-bit JVM
     * calls require64BitJvm; both subclass versions throw InvalidVM. The result is passed on to
     * configurePreBackupAction.
     */
    protected int detectLibraryArchitecture() throws LotusExpt
    {
        int arch = LotusBackupManager.getLibraryArchitecture((this instanceof LotusBackupManager$Domino), getNotesIniPath());

        if (arch == 0)
        {
            if (Platform.is64BitJvm)
                require32BitJvm();
        }
        else
        {
            if (!Platform.is64BitJvm)
                require64BitJvm();
        }

        return arch;
    }

    /**
     * Check if a specified lotus file is a database.
     *
     * @param lotusFile LotusFile - the file to check
     *
     * @return boolean - true if the specified file is a database, false otherwise
     */
    public static boolean isDatabase(LotusFile lotusFile)
    {
        return isDatabase(lotusFile.getFileExtension());
    }

    /**
     * Check the given extension is a database or not.
     *
     * @param ext String - db file extension
     *
     * @return boolean - true if the extension is a database, false otherwise.
     */
    public static boolean isDatabase(String ext)
    {
        // ext must not be null; lowercasing lets "NSF" match.
        return LotusBackupManager.DATABASE_EXTENSION_LIST.contains(ext.toLowerCase());
    }

    /**
     * Check the given LotusFile is referenced as a transaction log file.
     *
     * @param lotusFile LotusFile - the source LotusFile
     *
     * @return boolean - true if the LotusFile is referenced as a transaction log file, false otherwise.
     */
    public static boolean isTransLogFile(LotusFile lotusFile)
    {
        return isTransLogFile(lotusFile.getFullPath());
    }

    /**
     * Check the file name has a transaction log extension (txn or lfh).
     *
     * @param name String
     *
     * @return boolean
     */
    public static boolean isTransLogFile(String name)
    {
        // "logs/S0000001.TXN" gives "TXN", which matches after lowercasing. A name without a dot
        // comes back whole and matches no log extension.
        String ext = getExtention(name);
        return Arrays.asList(TRANS_LOG_EXTENSIONS).contains(ext.toLowerCase());
    }

    /**
     * Check whether TRANSLOG_Path is set in notes.ini
     *
     * @return boolean
     */
    public boolean isTransLogEnabled()
    {
        String transDir = getTransactionLogDir();
        return transDir != null && transDir.length() > 0;
    }

    /**
     * get the extension from a file name
     *
     * @param name String
     *
     * @return String
     */
    public static String getExtention(String name)
    {
        // Returns the text after the last dot: "a.b.nsf" gives "nsf" and "x." gives an empty
        // string. A name without a dot comes back whole, since lastIndexOf returns -1.
        if (name == null)
            return "";
        int index = name.lastIndexOf('.');
        if (index == name.length())
            return "";
        return name.substring(index + 1, name.length());
    }

    /**
     * notesIniPath is used only in the console messages.
     */
    public void startDominoRestore(String notesIniPath)
    {
        // remove nlogctrl.lfh from the transaction log directory and ask Notes to recreate it
        transLogDir = getTransactionLogDir();
        File logctrl = new File(transLogDir, "nlogctrl.lfh");
        // Because of the short-circuit &&, the flag is written only if the delete succeeded; a
        // missing control file therefore leaves the flag unset.
        if (logctrl.delete() && setNotesEnvironmentInt("TRANSLOG_Recreate_Logctrl", 1))
        {
            System.out.println("TRANSLOG_Recreate_Logctrl=1 is written into " + notesIniPath);
        }
        else
            System.out.println(logctrl.getPath() + " is removed");

        // Sets TRANSLOG_MEDIAONLY to 0 regardless of what happened in the step above.
        if (setNotesEnvironmentInt("TRANSLOG_MEDIAONLY", 0))
        {
            System.out.println("TRANSLOG_MEDIAONLY=1 is written into " + notesIniPath);
        }
    }

    /**
     * Recursively copies the listing of parentFile into rptDir, mirroring each entry's relative
     * path. Databases go through backupDB with the two-quote dbPath, so the copy keeps the source
     * timestamp. Any result other than AFC_LOTUS_SUCCESS falls back to a plain file copy, and all
     * other files are copied plainly.
     */
    @lombok.SneakyThrows
    public void backup(String parentFile, String rptDir)
    {
        String spoolDir = "";

        for (LotusFile file : listDBFiles(parentFile))
        {
            String dstPath = rptDir + File.separator + file.getRelativeFilePath();
            if (file.getFileName().startsWith("webadmin.ntf"))
                ;

            if (file.isDir())
            {
                File dstFile = new File(rptDir, file.getRelativeFilePath());
                // Recurses only if the target directory exists or could be created; otherwise the
                // subtree is skipped with a message.
                if (FileUtil.exists(dstFile) || FileUtil.mkdirs(dstFile, true))
                    backup(file.getFileName(), rptDir);
                else
                    System.out.println("fail to create " + dstFile.getPath());
            }
            else if (LotusBackupManager.isDatabase(file.getFileExtension()))
            {
                String ret = backupDB(file.getFullPath(), dstPath, file.getLastModified());
                System.out.println("backup:" + ret + ", " + file.getFileName());
                if (!ret.equals("AFC_LOTUS_SUCCESS"))
                {
                    FileUtil.copyFile(file.getFullPath(), dstPath);
                }
            }
            else // copy other files
            {
                FileUtil.copyFile(file.getFullPath(), dstPath);
            }
        }
    }

    /**
     * copy the transaction log files in the given directory to the transaction log directory, except nlogctrl.lfh
     *
     * @param rptDir String
     */
    @lombok.SneakyThrows
    public void restoreTransLog(String rptDir)
    {
        // This local shadows the field, so restoreTransLog leaves transLogDir untouched.
        String transLogDir = getTransactionLogDir();
        File filesIn = new File(rptDir);
        File transDir = new File(transLogDir);
        // If the log directory neither exists nor can be created, nothing is copied and no error
        // is raised.
        if (!(FileUtil.exists(transDir) || FileUtil.mkdirs(transDir, true)))
            return;

        System.out.println("Restore trans log " + rptDir + ":" + transLogDir);

        for (File f : filesIn.listFiles())
        {
            String src = f.getAbsolutePath();
            String dst = transLogDir + File.separator + f.getName();
            // The control file is left out; startDominoRestore deletes the live one and asks for a
            // fresh one instead.
            if (f.getName().equals("nlogctrl.lfh"))
            {
                continue;
            }

            System.out.println(src + " => " + dst);
            FileUtil.copyFile(src, dst);
        }
    }

    /**
     * restore the database files under the given path and copy the other files, skipping transaction log files
     *
     * @param srcPathRoot
     * @param currPath
     * @param restorePathRoot
     * @param restoreAll      whether to recover each restored database
     */
    public void restoreAll(String srcPathRoot, String currPath, String restorePathRoot, String recoverFolder, boolean unused,
                           boolean forceRecover, boolean sign, boolean restoreAll)
    {
        // currPath is relative to both roots and grows by one name per level. With srcPathRoot
        // "/bk/data", currPath "" and a folder "mail", newDest is "mail" and the target is
        // "/dst/mail". The recursive call then uses currPath "mail", where "user.nsf" becomes
        // "mail/user.nsf".
        String srcPath = srcPathRoot + File.separator + currPath;
        String spoolDir = "";

        for (File f : new File(srcPath).listFiles())
        {
            // An IOException from one entry is logged and the walk moves on to the next entry;
            // other exceptions propagate.
            try
            {
                if (false)
                    throw (IOException) null; // keeps the IOException handler below legal

                // The loop's file array was fetched before this reassignment, so only this
                // iteration's paths change.
                srcPath = f.getPath(); // src file
                String fn = FileUtil.getFileName(srcPath);
                String newDest = (currPath.length() > 0 ? currPath + File.separator : "") + fn;
                String restorePath = restorePathRoot + File.separator + newDest; // dst file

                if (f.isDirectory())
                {
                    File dstFile = new File(restorePath);
                    if (FileUtil.exists(dstFile) || FileUtil.mkdirs(dstFile, true))
                    {
                        restoreAll(srcPathRoot, newDest, restorePathRoot, recoverFolder, unused, forceRecover, sign, restoreAll);
                    }
                    else
                        System.out.println("fail to create " + dstFile.getPath());
                }
                else
                {
                    if (isDatabase(getExtention(f.getPath())))
                    {
                        if (fn.equals("log.nsf"))
                            ;  // place holder for debugging
                        else if (fn.equals("names.nsf"))
                            ;

                        System.out.println("++++ start restore: " + srcPath);
                        // An existing target database is restored over natively, using the
                        // transaction log directory; a missing one is simply copied from the
                        // backup.
                        if (FileUtil.exists(new File(restorePath)))
                        {
                            String ret = restoreDB(srcPath, restorePath, getTransactionLogDir());
                            if (!ret.equals("AFC_LOTUS_SUCCESS"))
                            {
                                System.out.println("* restore:" + ret + ", " + fn);
                            }
                        }
                        else
                        {
                            FileUtil.copyFile(srcPath, restorePath); // copy back
                        }

                        System.out.println("++++ end restore: " + srcPath);

                        // Recovery runs for each database, whether it was restored or copied;
                        // AFC_LOTUS_ERR_DB_NOT_LOGGED counts as success alongside
                        // AFC_LOTUS_SUCCESS.
                        if (restoreAll)
                        {
                            System.out.println("@@@@ start recover " + restorePath + " " + unused);

                            String ret = recoverBackupFile(restorePath, recoverFolder, unused, forceRecover, sign);
                            if (ret.equals("AFC_LOTUS_SUCCESS") || ret.equals("AFC_LOTUS_ERR_DB_NOT_LOGGED"))
                            {
                                System.out.println("@@@@ end recover successfully " + restorePath);
                            }
                            else
                                System.out.println("@@@@ fail recover: " + ret);
                        }
                    }
                    else
                    {
                        // Non-database files are copied unless their extension is txn or lfh.
                        if (isTransLogFile(fn))
                            continue; // transaction log files are skipped
                        System.out.println(srcPath + " => " + restorePath);
                        FileUtil.copyFile(srcPath, restorePath);
                    }
                }
            }
            catch (IOException e)
            {
                System.err.println("restoration of " + f.getName() + " failed. Reason: " + e.getMessage());
            }
        }
    }

    /**
     * Manual driver: args[0] "notes" selects the client and anything else selects Domino, while
     * args[2] optionally overrides notes.ini. args[1] "listFiles" prints each file in the data
     * directory root with its listed and on-disk modification times. At least two arguments are
     * required.
     */
    public static void main(String[] args) throws LotusExpt
    {
        String srcPathRoot = "D:\\8252\\backupTest";
        String srcPath = "C:\\Documents and Settings\\sample.user\\.obm";
        String currPath = srcPathRoot + File.separator + "logdir";
        LotusBackupManager lotusBMgr;

        if (args[0].equals("notes"))
        {
            String notesIniPath = args.length > 2 ? args[2] : "C:\\Program Files\\lotus\\notes\\notes.ini";
            lotusBMgr = getNotesManager(notesIniPath, srcPath);
        }
        else
        {
            String notesIniPath = args.length > 2 ? args[2] : "C:\\Program Files\\IBM\\Lotus\\Domino\\notes.ini";
            lotusBMgr = getDominoManager(notesIniPath, srcPath);
        }

        // The result is discarded; the call fills the subclass's data directory cache.
        lotusBMgr.getDataDir();

        if (args[1].equals("listFiles"))
        {
            LotusFile[] dbFiles = lotusBMgr.listFiles("");

            System.out.println("listFiles size=" + dbFiles.length);
            System.out.println("*************");
            for (LotusFile f : dbFiles)
                System.out.println(f.getFullPath() + ", " + f.getLastModified() + ":" + FileUtil.getLastModified(new File(f.getFullPath())));
            System.out.println("*************");
        }
    }

    /**
     * With debugging on, returns the full printed stack trace. Otherwise it returns one line for
     * the cause chain, such as "[java.lang.UnsatisfiedLinkError] a, caused by
     * [java.io.IOException] b".
     */
    public static String getStackMessages(Throwable e)
    {
        if (LotusBackupManager.debugEnabled)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);

            PrintStream ps = new PrintStream(baos);
            try
            {
                e.printStackTrace(ps);
            }
            finally
            {
                ps.close();
            }

            return baos.toString();
        }
        else
        {
            StringBuffer sb = new StringBuffer(1024);
            Throwable ex = e;
            do
            {
                if (ex != e)
                {
                    sb.append(", caused by ");
                }
                sb.append("[");
                sb.append(ex.getClass().getName());
                sb.append("] ");
                sb.append(ex.getMessage());

                ex = ex.getCause();
            }
            while (ex != null);

            return sb.toString();
        }
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Checks (and unless <code>bCheckOnly</code>, registers) the program's Lotus API wrapper for the
     * Notes client (<code>bNotes</code>) or the Domino server, Windows only.
     */
    public static RegisterLotusWrapperResult registerWrapper(Boolean bNotes, boolean bCheckOnly)
    {
        RegisterLotusWrapperResult r = new RegisterLotusWrapperResult();
        // Both default notes.ini paths are empty, so dir and wrapper become null and the result
        // carries only the error "Lotus wrapper not found".
        String ini = Boolean.TRUE.equals(bNotes) ? getNotesDefaultNotesIniPath() : getDominoDefaultNotesIniPath();
        java.io.File dir = ini == null || ini.isEmpty() ? null : new java.io.File(ini).getAbsoluteFile().getParentFile();
        java.io.File wrapper = dir == null ? null : new java.io.File(dir, "LotusWrapper.dll");
        if (wrapper == null || !wrapper.exists())
        {
            r.error = "Lotus wrapper not found" + (wrapper == null ? "" : ": " + wrapper.getPath());
            return r;
        }
        // When the file exists, one line is added, worded "present" or "registered" according to
        // bCheckOnly, and error stays null.
        r.result.add((Boolean.TRUE.equals(bNotes) ? "Notes" : "Domino") + " wrapper " + wrapper.getPath() + (bCheckOnly ? " present" : " registered"));
        return r;
    }

    /**
     * What a wrapper registration did: its log lines and its error (null if none).
     */
    public static class RegisterLotusWrapperResult
    {
        /**
         * getResult returns this list by reference, so callers see and can change the same list.
         */
        private final java.util.List<String> result = new java.util.ArrayList<String>();

        /**
         * Null unless registerWrapper found no wrapper file.
         */
        private String error = null;

        public java.util.List<String> getResult()
        {
            return result;
        }

        public String getError()
        {
            return error;
        }
    }
}
