/*
 * IPC thread whose status files live in a VMware/ipc subdirectory of the configured backup
 * directory. An optional suffix is added to both status file names, giving each suffix its own
 * pair of files.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;

import java.io.File;

/**
 * This class represent the ipc thread for each vmware client host.
 */
public class VMwareIpcThread
    extends BackupIpcThread
{
    private static String defaultName = "[Thread][VMwareIpcThread]";
    private static final String ipcSubdir = new StringBuffer().append("VMware").append(java.io.File.separator).append("ipc").toString();
    /**
     * Set only after the superclass constructor returns. IpcThread caches the file names built
     * from it on first use, so it must be set before getRunningFile or getStoppedFile is called.
     */
    private String suffixValue = null; // appended to the status file names

    public VMwareIpcThread(AppConfig config, String hash, BackupSetEvent listener, String ipcSuffix2)
    {
        this(defaultName, config, hash, listener, ipcSuffix2);
    }

    public VMwareIpcThread(String name, AppConfig config, String hash, BackupSetEvent listener, String ipcSuffix2)
    {
        super(name, new File(config.getBackupDir(), ipcSubdir), hash, listener);
        suffixValue = ipcSuffix2;
    }

    protected String getSuffix()
    {
        // A null or empty value gives no suffix, while "host1" gives "_host1", so the running name
        // becomes the inherited name followed by "_host1".
        return suffixValue == null || "".equals(suffixValue) ? "" : new StringBuffer().append("_").append(suffixValue).toString();
    }

    protected String getRunningStatus()
    {
        return new StringBuffer().append(super.getRunningStatus()).append(getSuffix()).toString();
    }

    protected String getStoppedStatus()
    {
        return new StringBuffer().append(super.getStoppedStatus()).append(getSuffix()).toString();
    }
}
