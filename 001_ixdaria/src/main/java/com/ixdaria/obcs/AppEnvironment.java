package com.ixdaria.obcs;

import java.io.File;
import java.io.IOException;

/**
 * One client installation (the application home, with bin, jvm and home.txt) paired with one user
 * setting home (config/config.sys, config/Profile.sys, ipc, log).
 */
public class AppEnvironment
{
    public static final String CONFIG_SYS_PATH = "config" + File.separator + "config.sys";

    private final File baseDir;
    private final File workDir;
    private ServerConfigFile serverConfig;
    private UserProfile profile;
    private MemorySettings memorySettings;

    public AppEnvironment(File baseDir, File workDir)
    {
        this.baseDir = baseDir;
        this.workDir = workDir;
    }

    public File getBaseDir()
    {
        return baseDir;
    }

    public File getWorkDir()
    {
        return workDir;
    }

    public File getAppHome()
    {
        return baseDir;
    }

    public File getDataHome()
    {
        return workDir;
    }

    public File getSettingsDir()
    {
        return workDir;
    }

    public String getInstallPath() throws IOException
    {
        return baseDir.getCanonicalPath();
    }

    public synchronized ServerConfigFile getServerConfigFile()
    {
        if (serverConfig == null)
            serverConfig = new ServerConfigFile(new File(workDir, CONFIG_SYS_PATH));
        return serverConfig;
    }

    public synchronized UserProfile getProfile()
    {
        if (profile == null)
            profile = new UserProfile(this);
        return profile;
    }

    /**
     * Heap sizes of the child JVMs, read from the application home's config.ini (the same file as
     * the client's).
     */
    public synchronized MemorySettings getMemorySettings()
    {
        if (memorySettings == null)
            memorySettings = new MemorySettings(new File(baseDir, "config.ini"));
        return memorySettings;
    }

    public String toString()
    {
        return workDir.getAbsolutePath();
    }
}
