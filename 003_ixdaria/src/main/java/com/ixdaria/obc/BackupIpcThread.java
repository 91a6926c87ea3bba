/*
 * Reports how a backup IPC thread ended through its BackupSetEvent. Errors become log-error
 * events. A stop becomes a scheduler-interrupt event or a user-interrupt event, depending on the
 * stopped status that is read back. With no event attached, both hooks return without doing
 * anything.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;

import java.io.File;

public class BackupIpcThread extends IpcThread
{
    public BackupIpcThread(File options, String pid, BackupSetEvent event)
    {
        this("[Thread][BackupIpcThread]", options, pid, event);
    }

    public BackupIpcThread(String threadName, File options, String pid, BackupSetEvent event)
    {
        super(threadName, options, pid, event);
    }

    protected void onError( Throwable e )
    {
        if (event != null)
            event.fireLogErrorEvent( "[BackupIpcThread.doRunException] error: " + e.toString() + " Message: " + e.getMessage() );
    }

    protected void onStopped()
    {
        if (event == null)
            return;

        String message = "";

        try
        {
            // Any failure while reading the status is swallowed. message then keeps whatever value
            // it already had (empty if the read itself threw), and the stop is reported as a user
            // interrupt.
            message = readStoppedStatus();

            if ("SCHEDULER".equals( message ))
            {
                event.fireInterruptedBySchedulerEvent( message );
                return;
            }
        }
        catch (Throwable t)
        {}

        // default behavior
        event.fireInterruptedByUserEvent( message );
    }
}
