package com.ixdaria.obcs;

import java.io.File;

/**
 * A setting home as an account is read in: its login to the backup server, the server's version,
 * and whether the server lets the user have more than one backup set.
 */
public class BackupContext extends AppEnvironment
{
    private ServerLogin serverLogin;
    private String serverVersion = "";
    private boolean multipleBackupSetsAllowed = true;

    private LogWriter logWriter;

    public BackupContext(File baseDir, File workDir)
    {
        super(baseDir, workDir);
    }

    public synchronized ServerLogin getServerLogin()
    {
        if (serverLogin == null)
            serverLogin = new ServerLogin(this);
        return serverLogin;
    }

    /** Heap sizes of the child JVMs, from the application home's config.ini. */
    public JvmSettings getJvmSettings()
    {
        return new JvmSettings(new File(getBaseDir(), "config.ini"));
    }

    /** The install path, whose bin folder holds the libraries the Lotus children load. */
    public String getLotusHome() throws java.io.IOException
    {
        return getInstallPath();
    }

    /** The scheduler log of this setting home, written by its own thread. */
    public synchronized LogWriter getLogWriter()
    {
        if (logWriter == null)
        {
            logWriter = new LogWriter(new File(getWorkDir(), "log" + File.separator + "Scheduler" + File.separator
                + "info.log"), 256 * 1024L, 10, 5 * 1000L);
            Thread t = new Thread(logWriter, "LogWriter");
            t.setDaemon(true);
            t.start();
        }
        return logWriter;
    }

    public String getServerVersion() { return serverVersion; }

    public void setServerVersion(String serverVersion) { this.serverVersion = serverVersion; }

    public boolean isMultipleBackupSetsAllowed() { return multipleBackupSetsAllowed; }

    public void setMultipleBackupSetsAllowed(boolean b) { this.multipleBackupSetsAllowed = b; }
}
