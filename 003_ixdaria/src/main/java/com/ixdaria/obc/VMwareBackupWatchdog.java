/*
 * Holds a target object with a label, two deadlines and an optional VMwareIpcThread.
 * setExpireAfter moves the expiry on every call, while setTimeoutAfter arms the timeout only once
 * until stop clears both deadlines. start launches the IPC thread and stop ends it.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.obc.core.AppConfig;

import java.util.Calendar;

public class VMwareBackupWatchdog
{
    /**
     * 10 seconds and 360 minutes (6 hours), in milliseconds. Nothing in this class reads them.
     */
    public static long shortTimeoutMs = (10 * 1000);
    public static long longTimeoutMs = (360 * 60 * 1000);

    private Object target = null;
    private String label = null;

    private VMwareIpcThread thread = null;

    /**
     * Absolute times in milliseconds, where 0 means unset. An unset expiry reads as expired, while
     * an unset timeout never times out.
     */
    private long expireTime = 0;  // in ms
    private long timeoutTime = 0; // in ms

    public static VMwareBackupWatchdog create(Object target, String label)
    {
        return new VMwareBackupWatchdog( target, label );
    }

    private VMwareBackupWatchdog( Object target, String label )
    {
        this.target = target;

        // A null or empty label is replaced by the current time, formatted with
        // DebugFlags.dateFormat.
        if (label == null || "".equals( label ))
            label = DebugFlags.dateFormat.format( Calendar.getInstance().getTime() );

        this.label = label;
    }

    public Object getTarget()
    {
        return target;
    }

    public void setExpireAfter(long expiresMs)
    {
        expireTime = System.currentTimeMillis() + expiresMs;
    }

    public boolean isExpired()
    {
        return System.currentTimeMillis() >= expireTime;
    }

    public void setTimeoutAfter(long timeoutMs)
    {
        // Only the first call after creation or after stop arms the timeout. For example, arming
        // 10000 and then 5000 keeps the 10-second deadline.
        if (timeoutTime <= 0)
            timeoutTime = System.currentTimeMillis() + timeoutMs;
    }

    public boolean isTimedOut()
    {
        return (timeoutTime > 0) && (System.currentTimeMillis() >= timeoutTime);
    }

    public boolean start(AppConfig config, String uuid, BackupSetEvent event)
    {
        // When startThread returns null, thread stays null and start reports false.
        thread = startThread(config, uuid, event, label);

        return (thread != null);
    }

    public void stop()
    {
        if (thread != null)
        {
            stopThread(thread);
            thread = null;
        }

        // Both deadlines are reset, so afterwards isExpired is true and isTimedOut is false until
        // they are set again.
        expireTime = 0;
        timeoutTime = 0;
    }

    private VMwareIpcThread startThread(AppConfig config, String uuid, BackupSetEvent event, String label)
    {
        VMwareIpcThread thread = new VMwareIpcThread(config, uuid, event, label);

        // When deleteDirectory returns true, the thread is never started and null is returned.
        if (BackupTask.deleteDirectory( thread, new BackupSetHelper() ))
            return null;

        thread.start();

        return thread;
    }

    private void stopThread(VMwareIpcThread thread)
    {
        if (thread != null)
            thread.stopRunning2();
    }
}
