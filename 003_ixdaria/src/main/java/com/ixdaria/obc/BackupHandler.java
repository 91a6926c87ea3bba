/*
 * Gives all subclasses one shared SleepTimer and requires a file lister plus store getter and
 * setter.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.SleepTimer;

public abstract class BackupHandler
{
    public static SleepTimer sleeper;
    static 
    {
        sleeper = new SleepTimer();
    }

    public abstract BackupFileLister getDescriptor();
    public abstract BackupStore getStore();
    public abstract void setStore(BackupStore backupstore);
}
