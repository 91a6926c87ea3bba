/*
 * Wraps a native Windows library (mssql32 or mssql64) that backs up, restores and lists SQL Server
 * databases and instances and changes their recovery models. One shared manager is built through
 * getInstance: it loads the library, reads the installed version from the registry and keeps one
 * SQLServerBackupEvent that every wrapper passes to the native calls. The list methods clear a
 * shared ArrayList field, make a native call and return that same list object, which the public
 * add methods append to. Static helpers classify backslash- or slash-separated node paths by depth
 * and recognise full database backup file names.
 */
package com.ixdaria.afc.microsoft;

import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.obc.Platform;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.EventListener;

public class SQLServerMgr
{
    /**
     * Read once when the class loads, so setting the property later has no effect; when the
     * property is missing, equalsIgnoreCase gets null and debug stays false.
     */
    public final static String debugProperty = System.getProperty("com.ixdaria.afc.mssql.debug");
    public final static boolean debug = "true".equalsIgnoreCase(debugProperty);
    /**
     * Upper-cased local host name, set in the constructor; listInstance uses it as the prefix of
     * instance names and check_Exist matches it ignoring case.
     */
    private String hostName;
    // made after the library loads: WindowsUtil itself fails on a system without it
    private WindowsUtil registry;
    /**
     * Shared result list for instance discovery; listInstance clears it and returns this same
     * object, so a list a caller still holds is emptied and refilled by the next call.
     */
    private ArrayList instances = new ArrayList();
    /**
     * Shared result list for databases; getDatabase, getDataBaseList and check_Authenticate each
     * clear it, run a native call and return this object, and the two addDatabaseNode methods are
     * the shown code that appends to it.
     */
    private ArrayList databases = new ArrayList();
    /**
     * Stays "" while no version is known; otherwise it holds a versionNames entry, or "7" after
     * the osql.exe search in isSQLInstalled succeeds.
     */
    private String sqlVersion = "";
    /**
     * Only stored and returned by its accessors; nothing else in this class reads or clears it.
     */
    private boolean interrupted;
    /**
     * Set by the first getInstance call and kept even when that call then throws
     * SQLServerNotInstalled, so later calls reuse it and do not load the registry again.
     */
    public static SQLServerMgr instance = null;
    /**
     * Parallel to versionNames: the key at index i is reported as versionNames[i]. Keys run from
     * newest to oldest, each version's 64-bit key before its Wow6432Node key, with the old
     * MSSQLServer setup key last. Both arrays must keep the same length and order, because
     * loadRegistry indexes versionNames with this array's index.
     */
    public static String[] registryPaths = { "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Microsoft SQL Server\\120\\Tools\\ClientSetup\\SQLPath",
                                             "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\Microsoft SQL Server\\120\\Tools\\ClientSetup\\SQLPath",
                                             "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Microsoft SQL Server\\110\\Tools\\ClientSetup\\SQLPath",
                                             "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\Microsoft SQL Server\\110\\Tools\\ClientSetup\\SQLPath",
                                             "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Microsoft SQL Server\\100\\Tools\\ClientSetup\\SQLPath",
                                             "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\Microsoft SQL Server\\100\\Tools\\ClientSetup\\SQLPath",
                                             "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Microsoft SQL Server\\90\\Tools\\ClientSetup\\SQLPath",
                                             "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\Microsoft SQL Server\\90\\Tools\\ClientSetup\\SQLPath",
                                             "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Microsoft SQL Server\\80\\Tools\\ClientSetup\\SQLPath",
                                             "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\Microsoft SQL Server\\80\\Tools\\ClientSetup\\SQLPath",
                                             "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\MSSQLServer\\Setup\\SQLPath" };
    /**
     * Label for the registry key at the same index; for example, a value found only at index 3,
     * the Wow6432Node key under 110, yields "2012 (32-bit)".
     */
    public static String[] versionNames = { "2014",
                                            "2014 (32-bit)",
                                            "2012",
                                            "2012 (32-bit)",
                                            "2008",
                                            "2008 (32-bit)",
                                            "2005",
                                            "2005 (32-bit)",
                                            "2000",
                                            "2000 (32-bit)",
                                            "7" };
    /**
     * Static, so one successful load serves every manager; after a failed load it stays false, and
     * the next loadLibrary call tries again.
     */
    private static boolean libraryLoaded = false;
    /**
     * Event object handed to every native call made through the wrapper methods; getInstance moves
     * the listeners of later callers' events onto this one.
     */
    private SQLServerBackupEvent event;

    // Takes the SQL Server version from the first registry SQLPath entry that has a value
    private void loadRegistry()
    {
        if (debug)
        {
            String msg = DebugUtil.timestamp() + " [SQLServerMgr.loadRegistry]";
            System.out.println(msg);
        }

        // The search stops at the first non-empty value, so with keys present for both 2008 and
        // 2012, index 2 ("2012") wins over index 4; when every key is empty, sqlVersion keeps "".
        for (int i = 0; i < registryPaths.length; i++)
        {
            String str = registry.getRegistryString(registryPaths[i]);
            if (debug)
            {
                String msg = DebugUtil.timestamp() + " [SQLServerMgr.loadRegistry] SQL Path is: \"" + str + "\"";
                System.out.println(msg);
            }

            if (!"".equals(str))
            {
                this.sqlVersion = versionNames[i];
                if (debug)
                {
                    String msg = DebugUtil.timestamp() + " [SQLServerMgr.loadRegistry] SQL sSqlVersion is: \"" + sqlVersion + "\"";
                    System.out.println(msg);
                }

                return;
            }
        }
    }

    public boolean isSQLInstalled()
    {
        if (debug)
        {
            String msg = DebugUtil.timestamp() + " [SQLServerMgr.isSQLInstalled]";
            System.out.println(msg);
            msg = DebugUtil.timestamp() + " [SQLServerMgr.isSQLInstalled]  MSSQL version: " + this.sqlVersion;
        }

        // The registry result is read once in the constructor; this fallback runs only while the
        // version is still empty, and once it succeeds it stores "7", so later calls return true
        // at once.
        if ("".equals(sqlVersion))
        {
            // Fall back to looking for osql.exe on the system path
            String keyPath = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\\Path";
            // The machine-wide Path value, split on File.pathSeparator (';' on Windows); the loop
            // below guards against a null split result.
            String result[] = StringUtil.split(registry.getRegistryString(keyPath), File.pathSeparator);
            int j = 0;

            for (; result != null && j < result.length; j++)
            {
                String path = StringUtil.removeTrailing(result[j], File.separator);
                // Each Path entry goes through StringUtil.removeTrailing with the separator, then
                // gets a separator and "osql.exe" appended; for example, entry "C:\\Tools\\Binn"
                // checks "C:\\Tools\\Binn\\osql.exe".
                File f = new File((path) + File.separator + "osql.exe");
                if (f.exists())
                {
                    sqlVersion = "7";
                    return true;
                }
            }
            // No Path entry held osql.exe; sqlVersion stays "", so the next call searches the Path
            // again.
            return false;
        }
        return true;
    }

    /**
     * Native methods, resolved from the library that loadLibrary loads; any call made before that
     * library is loaded throws UnsatisfiedLinkError. Each takes the event object that the wrapper
     * methods below pass in.
     */
    public native void backupDatabase(String sServer,
                                      String sUser,
                                      String Password,
                                      String sPath,
                                      String sQuery,
                                      SQLServerBackupEvent e,
                                      int nAuthenticateMode);

    public native void backupNamedDatabase(String sServer,
                                           String sDatabase,
                                           String sUser,
                                           String Password,
                                           String sPath,
                                           String sQuery,
                                           SQLServerBackupEvent e,
                                           int nAuthenticateMode);

    public native void check_Authenticate(String sServer,
                                          SQLServerBackupEvent e);

    public native void listInstance(SQLServerBackupEvent e);

    public native void listDatabase(String sServer,
                                    String sUserName,
                                    String sPassword,
                                    SQLServerBackupEvent e,
                                    int nAuthenticateMode);

    public native void getMULTIRegistryString(String regKey,
                                              String regValue);

    public native void restoreDatabase(String sServer,
                                       String sUser,
                                       String Password,
                                       String sPath,
                                       String sDatabase,
                                       SQLServerBackupEvent e);

    public native void SetDataBaseRecoveryModel(String sServer,
                                                String sUser,
                                                String sPass,
                                                String strQuery,
                                                SQLServerBackupEvent e);

    public native void GetDataBaseRecoveryModel(String sServer,
                                                String sUser,
                                                String sPass,
                                                String strDatabaseName,
                                                SQLServerBackupEvent e);

    public native void getDataBaseList(String sServer,
                                       String sUser,
                                       String sPass,
                                       int authenMode,
                                       SQLServerBackupEvent e);

    /**
     * The order matters: the library must be loaded before WindowsUtil is created, and
     * loadRegistry needs that registry object. Any exception leaves no instance set in
     * getInstance.
     */
    private SQLServerMgr(SQLServerBackupEvent e) throws SQLServerExpt.UnableToLoadLibrary, UnknownHostException
    {
        loadLibrary();
        registry = new WindowsUtil();
        loadRegistry();
        // An UnknownHostException here propagates even though the library is already loaded and
        // the version already read; libraryLoaded stays true for the next attempt.
        hostName = InetAddress.getLocalHost()
                              .getHostName()
                              .toUpperCase();
        event = e;
    }

    public static SQLServerMgr getInstance(SQLServerBackupEvent e) throws SQLServerExpt.SQLServerNotInstalled, SQLServerExpt.UnableToLoadLibrary, UnknownHostException
    {
        // Only the first call's event becomes the shared event; each later call donates its
        // listeners instead.
        if (instance == null)
        {
            instance = new SQLServerMgr(e);
        }
        else
        {
            // Move the listeners of the given event onto the shared instance's event
            Object o[] = e.getAllListeners().toArray();
            // The loop walks a toArray snapshot, so removing listeners from e inside it does not
            // disturb the iteration; afterwards e has no listeners and every listener is notified
            // through the shared instance's event.
            for (int i = 0; i < o.length; i++)
            {

                instance.getEvent().addListener((EventListener) o[i]);
                e.removeListener((EventListener) o[i]);
            }

        }

        // Checked on every call, so a manager built earlier still fails here while no SQL Server
        // is found, and an osql.exe added to the Path later can make it succeed.
        if (instance.isSQLInstalled())
        {
            return instance;
        }
        else
        {
            throw new SQLServerExpt.SQLServerNotInstalled();
        }
    }

    public ArrayList listInstance()
    {

        if (debug)
        {
            String msg = DebugUtil.timestamp() + " [SQLServerMgr.listInstance]";
            System.out.println(msg);
        }

        // Clearing first means the returned list reflects only this call; it is the same object
        // that earlier calls returned.
        instances.clear();
        // Reads InstalledInstances under both the 64-bit key and the Wow6432Node key; while these
        // reads run, addInstanceNode compares bare names, because the host prefix is only added
        // after both reads.
        this.getMULTIRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Microsoft SQL Server",
                              "InstalledInstances");
        this.getMULTIRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\Microsoft SQL Server",
                              "InstalledInstances");
        SQLInstance instance;
        String sName;
        for (int i = 0; i < instances.size(); i++)
        {
            instance = (SQLInstance) instances.get(i);
            sName = instance.getInstanceName();
            // Each entry collected by the registry reads gets the host name prefix; for example,
            // "SQLEXPRESS" on host MYHOST becomes "MYHOST\\SQLEXPRESS" on Windows.
            instance.setInstanceName(hostName + File.separator + sName);
        }
        // Runs after the prefixing, so anything it adds keeps its name as given and is compared
        // against already-prefixed names by check_Exist.
        listInstance(event);
        return instances;
    }

    /**
     * Synchronized and static, so concurrent first calls load the library once; the flag check
     * makes every later call return immediately.
     */
    synchronized private static void loadLibrary() throws SQLServerExpt.UnableToLoadLibrary
    {
        if (SQLServerMgr.libraryLoaded)
        {
            return;
        }

        // The library name is chosen by Platform.is64Bit; System.loadLibrary maps it to
        // mssql64.dll or mssql32.dll on Windows and searches java.library.path.
        String libName = Platform.is64Bit ? "mssql64" : "mssql32";
        try
        {
            // When useNativeLibrary is false nothing is loaded here, but the flag below is still
            // set and the method returns normally.
            if (Platform.useNativeLibrary)
            {
                if (debug)
                {
                    System.out.println(DebugUtil.timestamp() + " [SQLServerManager.loadDLL] Loading " + libName + ".dll");
                }

                System.loadLibrary(libName);
            }
        }
        catch (SecurityException ex)
        {
            String sMsg = ex.getMessage();

            if (debug)
            {
                System.out.println(DebugUtil.timestamp() + " [SQLServerManager.loadDLL][SecurityException] " + sMsg);
                ex.printStackTrace();
            }
            // Both failure kinds are wrapped as UnableToLoadLibrary, keeping the message and the
            // cause; libraryLoaded stays false, so a later call retries.
            throw new SQLServerExpt.UnableToLoadLibrary(sMsg,
                                                        ex);
        }
        catch (UnsatisfiedLinkError ex)
        {
            String sMsg = ex.getMessage();
            if (debug)
            {
                System.out.println(DebugUtil.timestamp() + " [SQLServerManager.loadDLL][SecurityException] " + sMsg);
                ex.printStackTrace();
            }
            throw new SQLServerExpt.UnableToLoadLibrary(sMsg,
                                                        ex);
        }

        // Reached only when no exception was thrown above.
        libraryLoaded = true;

        if (debug)
        {
            System.out.println(DebugUtil.timestamp() + " [SQLServerManager.loadDLL] Loaded " + libName + ".dll successfully");
        }
    }

    /**
     * Backs up through the native backupDatabase with no database name; the seven-argument
     * overload below adds sDatabase and goes to backupNamedDatabase instead. The debug line prints
     * "***" in place of the password.
     */
    public void backupDatabase(String sServer, String sUser, String sPassword, String sPath, String sQuery, int nAuthenticateMode)
    {
        if (debug)
        {
            StringBuilder msg = new StringBuilder();
            msg.append(DebugUtil.timestamp())
               .append(" [SQLServerMgr.backupDatabase]")
               .append(" sServer='")
               .append(sServer)
               .append("'")
               .append(" sUser='")
               .append(sUser)
               .append("'")
               .append(" sPassword='")
               .append("***")
               .append("'")
               .append(" sPath='")
               .append(sPath)
               .append("'")
               .append(" sQuery='")
               .append(sQuery)
               .append("'")
               .append(" AuthenticateMode='")
               .append(nAuthenticateMode)
               .append("'");

            System.out.println(msg.toString());
        }

        backupDatabase(sServer, sUser, sPassword, sPath, sQuery, event, nAuthenticateMode);
    }

    /**
     * Overload resolution separates it from the native backupDatabase: this one takes six Strings
     * and an int, while the native one takes five Strings, the event and an int.
     */
    public void backupDatabase(String sServer, String sDatabase, String sUser, String sPassword, String sPath, String sQuery,
                               int nAuthenticateMode)
    {
        if (debug)
        {
            StringBuilder msg = new StringBuilder();
            msg.append(DebugUtil.timestamp())
               .append(" [SQLServerMgr.backupDatabase]")
               .append(" sServer='")
               .append(sServer)
               .append("'")
               .append(" sDatabase='")
               .append(sDatabase)
               .append("'")
               .append(" sUser='")
               .append(sUser)
               .append("'")
               .append(" sPassword='")
               .append("***")
               .append("'")
               .append(" sPath='")
               .append(sPath)
               .append("'")
               .append(" sQuery='")
               .append(sQuery)
               .append("'")
               .append(" AuthenticateMode='")
               .append(nAuthenticateMode)
               .append("'");

            System.out.println(msg.toString());
        }

        backupNamedDatabase(sServer, sDatabase, sUser, sPassword, sPath, sQuery, event, nAuthenticateMode);
    }

    /**
     * Logs the key and value name, then hands them to the native registry read; listInstance
     * relies on this for InstalledInstances.
     */
    public void getMULTIRegistry(String sRegKey, String sRegValue)
    {
        if (debug)
        {
            StringBuilder msg = new StringBuilder();
            msg.append(DebugUtil.timestamp())
               .append(" [SQLServerMgr.getMULTIRegistry]")
               .append(" RegistryKey='")
               .append(sRegKey)
               .append("'")
               .append(" RegistryValue='")
               .append(sRegValue)
               .append("'");

            System.out.println(msg.toString());
        }

        getMULTIRegistryString(sRegKey, sRegValue);
    }

    /**
     * Adds a name only when check_Exist does not already match it, so ".", the bare host name and
     * names already listed are skipped.
     */
    public void addInstanceNode(String sInstance, String sNodeType)
    {
        if (debug)
        {
            StringBuilder msg = new StringBuilder();
            msg.append(DebugUtil.timestamp())
               .append(" [SQLServerMgr.addInstanceNode]")
               .append(" Instance='")
               .append(sInstance)
               .append("'")
               .append(" Type='")
               .append(sNodeType)
               .append("'");

            System.out.println(msg.toString());
        }

        boolean isLocal;
        if (!check_Exist(sInstance))
        {
            // Only the exact type "Network" makes the instance remote; any other type, null
            // included, gives isLocal true. For example, ("SRV2\\SQL", "Network") stores
            // local=false.
            if (("Network").equals(sNodeType))
            {
                isLocal = false;
            }
            else
            {
                isLocal = true;
            }
            SQLInstance instance = new SQLInstance(sInstance, isLocal);
            instances.add(instance);
        }
    }

    /**
     * Stores the name itself rather than an SQLInstance, after the same duplicate test.
     */
    public void addInstanceNode(String sInstance)
    {
        if (!check_Exist(sInstance))
        {
            instances.add(sInstance);
        }
    }

    /**
     * Appends with no duplicate check, so the same database reported twice appears twice in the
     * list.
     */
    public void addDatabaseNode(String sDatabaseName, String sMode)
    {
        databases.add(new SQLDataBase(sDatabaseName, sMode));
    }

    /**
     * Appends the bare name as a String, not an SQLDataBase.
     */
    public void addDatabaseNode(String sDatabaseName)
    {
        databases.add(sDatabaseName);
    }

    /**
     * Restores through the native call with the shared event; unlike the other wrappers, it prints
     * no debug line.
     */
    public void restoreDatabase(String sServer, String sUser, String sPassword, String sPath, String sDatabase)
    {
        restoreDatabase(sServer, sUser, sPassword, sPath, sDatabase, event);
    }

    public ArrayList getDatabase(String sServer, String sUser, String sPassword, int nAuthenticateMode)
    {
        if (debug)
        {
            StringBuilder msg = new StringBuilder();
            msg.append(DebugUtil.timestamp())
               .append(" [SQLServerMgr.getDatabase]")
               .append(" Server='")
               .append(sServer)
               .append("'")
               .append(" User='")
               .append(sUser)
               .append("'")
               .append(" Password='")
               .append("***")
               .append("'")
               .append(" AuthenticateMode='")
               .append(nAuthenticateMode)
               .append("'");
            System.out.println(msg.toString());
        }

        // Clears before the native call, so the returned list holds only what was added during
        // this call.
        databases.clear();

        listDatabase(sServer, sUser, sPassword, event, nAuthenticateMode);
        return databases;
    }

    /**
     * Same contract as getDatabase, but it tries the native getDataBaseList first and uses
     * listDatabase only when that call is not linked.
     */
    public ArrayList getDataBaseList(String sServer, String sUser, String sPassword, int nAuthenticateMode)
    {
        if (debug)
        {
            StringBuilder msg = new StringBuilder();
            msg.append(DebugUtil.timestamp())
               .append(" [SQLServerMgr.getDatabase]")
               .append(" Server='")
               .append(sServer)
               .append("'")
               .append(" User='")
               .append(sUser)
               .append("'")
               .append(" Password='")
               .append("***")
               .append("'")
               .append(" AuthenticateMode='")
               .append(nAuthenticateMode)
               .append("'");
            System.out.println(msg.toString());
        }
        // The clear happens before the try, so a fallback to listDatabase also starts from an
        // empty list.
        databases.clear();
        try
        {
            // The two native calls take the same values in different orders: getDataBaseList puts
            // the authentication mode before the event, and listDatabase puts it after.
            getDataBaseList(sServer, sUser, sPassword, nAuthenticateMode, event);
        }
        catch (UnsatisfiedLinkError ul)
        {
            // Older native library without getDataBaseList
            listDatabase(sServer, sUser, sPassword, event, nAuthenticateMode);
        }
        return databases;
    }

    /**
     * Reuses the shared databases list as its result: it is cleared, filled during the native
     * check, and returned.
     */
    public ArrayList check_Authenticate(String sServer)
    {
        if (debug)
        {
            StringBuilder msg = new StringBuilder();

            msg.append(DebugUtil.timestamp())
               .append(" [SQLServerMgr.check_Authenticate]")
               .append(" Server='")
               .append(sServer)
               .append("'");
            System.out.println(msg.toString());
        }

        databases.clear();
        check_Authenticate(sServer, event);
        return databases;
    }

    /**
     * A name counts as existing when it is ".", when it equals the host name ignoring case, or
     * when it exactly equals a listed instance name; a null name passes none of these tests and
     * gives false.
     */
    public boolean check_Exist(String sInstance)
    {
        if (debug)
        {
            StringBuilder msg = new StringBuilder();
            msg.append(DebugUtil.timestamp())
               .append(" [SQLServerMgr.check_Exist]")
               .append(" Instance='")
               .append(sInstance)
               .append("'");
            System.out.println(msg.toString());
        }

        if (".".equals(sInstance))
        {
            return true;
        }
        else if (hostName.equalsIgnoreCase(sInstance))
        {
            if (debug)
            {
                StringBuilder msg = new StringBuilder();
                msg.append(DebugUtil.timestamp())
                   .append(" [SQLServerMgr.check_Exist equal HostName]")
                   .append(" Instance='")
                   .append(sInstance)
                   .append(" Host name =")
                   .append(hostName)
                   .append("'");
                System.out.println(msg.toString());
            }

            return true;
        }
        else
        {
            // This comparison is case-sensitive, unlike the host name test; for example,
            // "myhost\\sqlexpress" does not match a listed "MYHOST\\SQLEXPRESS".
            for (int i = 0; i < instances.size(); i++)
            {
                if (((SQLInstance) instances.get(i)).getInstanceName()
                                                    .equals(sInstance))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInterrupted()
    {
        return interrupted;
    }

    public void setInterrupted(boolean b)
    {
        this.interrupted = b;
    }

    /**
     * Returns "" when nothing was found, "7" after the osql.exe fallback, or a versionNames label.
     */
    public String getSQLVersion()
    {
        return sqlVersion;
    }

    public void SetDataBaseRecoveryModel(String sServer, String sUser, String sPass, SQLDataBase database, String sRecoverModel)
    {
        // The name is wrapped in T-SQL brackets, with every "]" doubled; for example, database
        // "a]b" and model FULL give "alter database [a]]b] set recovery FULL". A null name becomes
        // the text "null" through String.valueOf.
        String strQuery = "alter database [" + String.valueOf(database.getDataBaseName()).replace("]", "]]") + "] set recovery " + sRecoverModel;
        try
        {
            SetDataBaseRecoveryModel(sServer,
                                     sUser,
                                     sPass,
                                     strQuery,
                                     event);
            // After the change, the model is read back using the unescaped database name.
            GetDataBaseRecoveryModel(sServer,
                                     sUser,
                                     sPass,
                                     database.getDataBaseName(),
                                     event);
        }
        catch (Throwable t)
        {
            // Any Throwable from either native call, including UnsatisfiedLinkError, is reported
            // as an error event with its message instead of being thrown to the caller.
            event.fireErrorEvent(t.getMessage());
        }
    }

    /**
     * Builds a manager directly, without getInstance, then lists the databases on "(local)" and
     * sets each one to FULL, printing its mode before and after.
     */
    public static void main(String[] args)
    {
        try
        {
            SQLServerBackupEvent ev = new SQLServerBackupEvent();
            SQLServerMgr mgr = new SQLServerMgr(ev);
            if (mgr.isSQLInstalled())
            {
                ArrayList list = new ArrayList(20);

                SQLInstance ins = new SQLInstance("(local)", true);
                list = mgr.getDatabase("(local)",
                                       "sa",
                                       "",
                                       2);
                System.out.println("Instance: " + ins.getInstanceName());
                System.out.println("Mircosoft SQL Server" + mgr.getSQLVersion());
                for (int j = 0; j < list.size(); j++)
                {
                    // The cast requires that every entry was added through the two-argument
                    // addDatabaseNode.
                    SQLDataBase base = (SQLDataBase) list.get(j);
                    System.out.println("Database= " + base.getDataBaseName() + ", Model= " + base.getMode());
                    mgr.SetDataBaseRecoveryModel(ins.getInstanceName(),
                                                 "sa",
                                                 "",
                                                 base,
                                                 "FULL");

                    System.out.println("Database= " + base.getDataBaseName() + ", Model= " + base.getMode());
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Stores a recovery model on the listed database with that name.
     */
    public void setMode(String sDatabaseName, String sRecoverMode)
    {
        if (debug)
        {
            StringBuilder msg = new StringBuilder();
            msg.append(DebugUtil.timestamp())
               .append(" [SQLServerMgr.setMode]")
               .append(" DatabaseName='")
               .append(sDatabaseName)
               .append("'")
               .append(" sRecoveryMode='")
               .append(sRecoverMode)
               .append("'");

            System.out.println(msg.toString());
        }

        // getSQLDataBase returns a new, unlisted object for an unknown name, so setting the mode
        // of a database that is not in the list changes nothing that is kept.
        SQLDataBase base = this.getSQLDataBase(sDatabaseName);
        base.setMode(sRecoverMode);
    }

    public SQLDataBase getSQLDataBase(String sDatabaseName)
    {
        if (debug)
        {
            StringBuilder msg = new StringBuilder();
            msg.append(DebugUtil.timestamp())
               .append(" [SQLServerMgr.getSQLDataBase]")
               .append(" DatabaseName='")
               .append(sDatabaseName)
               .append("'");
            System.out.println(msg.toString());
        }

        for (int i = 0; i < databases.size(); i++)
        {
            SQLDataBase base = (SQLDataBase) databases.get(i);
            // sDatabaseName must not be null, because equals is called on it; the match is exact
            // and case-sensitive.
            if (sDatabaseName.equals(base.getDataBaseName()))
            {
                return base;
            }
        }
        // This fallback object is not added to databases, and its mode is "".
        return new SQLDataBase(sDatabaseName, "");
    }

    public SQLServerBackupEvent getEvent()
    {
        return event;
    }

    /**
     * Removes a listener from the shared event, for example one that getInstance moved there from
     * a caller's event.
     */
    public void RemoveEventListener(EventListener el)
    {
        event.removeListener(el);
    }

    public static String getUploadType(String sNodePath)
    {
        if (debug)
        {
            StringBuilder msg = new StringBuilder();
            msg.append(DebugUtil.timestamp())
               .append(" [MSExchangeBackupManager.getNodeType] sNodePath='")
               .append(sNodePath)
               .append("'");
            System.out.println(msg.toString());
        }
        // The path is split on backslashes first and retried on "/" only when that gives a single
        // piece, so a path with both separators is counted by its backslash pieces alone.
        String[] arrNodeName = StringUtil.split(sNodePath, "\\");
        String sType = "";

        if (arrNodeName.length == 1)
        {
            arrNodeName = StringUtil.split(sNodePath, "/");
            if (arrNodeName.length == -1)
            {
                return "";
            }
        }

        // The piece count gives the depth: for example, "a\\b\\c\\d" has 4 pieces and gives
        // DATABASE_TYPE, and "a/b/c" gives 1 piece on backslashes, then 3 on slashes, so
        // INSTANCE_TYPE; any count above 4 gives "".
        switch (arrNodeName.length)
        {
            case 1:
                sType = "ROOT_TYPE";
                break;
            case 2:
                sType = "SERVER_TYPE";
                break;
            case 3:
                sType = "INSTANCE_TYPE";
                break;
            case 4:
                sType = "DATABASE_TYPE";
                break;
            default:
                sType = "";
                break;
        }

        return sType;
    }

    /**
     * True only for paths that split into exactly four pieces.
     */
    public static boolean isDataBasePath(String sPath)
    {
        return "DATABASE_TYPE".equals(getUploadType(sPath));
    }

    /**
     * Both tests are case-sensitive: "DATABASE_x.bak" matches but "database_x.BAK" does not, and a
     * null name throws NullPointerException.
     */
    public static boolean isFullDataBaseFile(String sFile)
    {
        return sFile.startsWith("DATABASE_") && sFile.endsWith(".bak");
    }

    /** An instance of SQL Server found in the registry or on the network. */
    public static class SQLInstance
    {
        /**
         * Mutable, because listInstance rewrites it with the host name prefix after the registry
         * reads.
         */
        private String instanceName;
        /**
         * False only for nodes that addInstanceNode receives with the type "Network".
         */
        private boolean local;

        public SQLInstance(String instanceName, boolean local)
        {
            this.instanceName = instanceName;
            this.local = local;
        }

        public String getInstanceName()
        {
            return instanceName;
        }

        public void setInstanceName(String instanceName)
        {
            this.instanceName = instanceName;
        }

        public boolean isLocal()
        {
            return local;
        }

        public String toString()
        {
            return instanceName;
        }
    }

    /** A database of an instance with its recovery model ("FULL", "SIMPLE", "BULK_LOGGED" or ""). */
    public static class SQLDataBase
    {
        private String dataBaseName;
        /**
         * Set by addDatabaseNode or setMode; it is "" for the fallback objects that getSQLDataBase
         * creates.
         */
        private String mode;

        public SQLDataBase(String dataBaseName, String mode)
        {
            this.dataBaseName = dataBaseName;
            this.mode = mode;
        }

        public String getDataBaseName()
        {
            return dataBaseName;
        }

        public String getMode()
        {
            return mode;
        }

        public void setMode(String mode)
        {
            this.mode = mode;
        }

        public String toString()
        {
            return dataBaseName;
        }
    }
}
