/*
 * Keeps the listeners of one child and hands each output line, each error line and the exit to
 * every listener registered at that moment.
 */
package com.ixdaria.obcs;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of one launched child process.
 */
public class ProcessCallback
{
    private final List listeners = new ArrayList();

    public synchronized void addListener(BackupEventAdapter l)
    {
        listeners.add(l);
    }

    public synchronized void removeListener(BackupEventAdapter l)
    {
        listeners.remove(l);
    }

    /**
     * Copies the list under the lock, so the fire methods loop outside it and a listener may be
     * added or removed while events go out.
     */
    private synchronized BackupEventAdapter[] snapshot()
    {
        return (BackupEventAdapter[]) listeners.toArray(new BackupEventAdapter[0]);
    }

    public void fireOutput(String line)
    {
        BackupEventAdapter[] ls = snapshot();
        for (int i = 0; i < ls.length; i++)
            ls[i].onOutput(new BackupInfo(line));
    }

    public void fireError(String line)
    {
        BackupEventAdapter[] ls = snapshot();
        for (int i = 0; i < ls.length; i++)
            ls[i].onError(new BackupInfo(line));
    }

    public void fireFinish(int exitCode)
    {
        BackupEventAdapter[] ls = snapshot();
        // Each listener gets its own BackupInfo; an exit code of 3 reads "Exit code 3".
        for (int i = 0; i < ls.length; i++)
            ls[i].onFinish(new BackupInfo("Exit code " + exitCode, exitCode));
    }
}
