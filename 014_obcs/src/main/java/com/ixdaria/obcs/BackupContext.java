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

    public String getServerVersion() { return serverVersion; }

    public void setServerVersion(String serverVersion) { this.serverVersion = serverVersion; }

    public boolean isMultipleBackupSetsAllowed() { return multipleBackupSetsAllowed; }

    public void setMultipleBackupSetsAllowed(boolean b) { this.multipleBackupSetsAllowed = b; }
}
