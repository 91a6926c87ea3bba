package com.ixdaria.obcs;

/**
 * Fast backup of a set: whether it is on and its working folder.
 */
public class FastBackup
{
    private final boolean enabled;
    private final String workingDir;

    public FastBackup()
    {
        this(false, "");
    }

    public FastBackup(boolean enabled, String workingDir)
    {
        this.enabled = enabled;
        this.workingDir = workingDir;
    }

    public boolean isEnabled() { return enabled; }

    public String getWorkingDir() { return workingDir; }
}
