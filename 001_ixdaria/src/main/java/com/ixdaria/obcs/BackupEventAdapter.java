package com.ixdaria.obcs;

/**
 * Listener of a child process launched by {@link ProcessLauncher}. Standard output arrives at
 * onOutput, which passes it on to onInfo; standard error at onError; the end at onFinish.
 */
public abstract class BackupEventAdapter
{
    public void onOutput(BackupInfo info)
    {
        onInfo(info);
    }

    public void onInfo(BackupInfo info)
    {
    }

    public void onError(BackupInfo info)
    {
    }

    public void onFinish(BackupInfo info)
    {
    }
}
