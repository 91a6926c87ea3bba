/*
 * Heartbeat thread that sends a message every 10 seconds through the shared-folder pipe at a path
 * built from the pipe slot path and the base directory's name. The message is "SCHEDULER" when the
 * static scheduler flag is set and "UI" otherwise. run returns at once when no pipe slot was
 * obtained. requestStop sets the flag and wakes the sleeper, so the loop ends without waiting out
 * the interval.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;

import java.io.File;

class PipeHeartbeatThread extends Thread
{
    public static String threadName = "[Thread][RunByOtherThread]";

    private WindowsUtil pipeSlot = null;

    private String pipePath = "";

    /**
     * Volatile, so the loop sees the value that requestStop sets from another thread.
     */
    private volatile boolean stopped = false;

    private SleepTimer sleeper = new SleepTimer();

    public PipeHeartbeatThread(AppConfig config)
    {
        super(threadName);
        try
        {
            pipeSlot = config.getSharedFolders();
            // Use the base directory name as the pipe name
            pipePath = pipeSlot.getPipeSlotPath() + File.separator + config.getBaseDir().getCanonicalFile().getName();
        } catch (Exception e)
        {
            if (BackupLogger.debug)
            {
                System.out.println("[SetRunByOther] Cannot create pipe");
            }
        }
    }

    public void run()
    {
        if (pipeSlot == null)
        {
            return;
        }

        while (!stopped)
        {
            if (BackupSetCmd.schedulerEnabled == true)
            {
                // In scheduler mode, an empty path, left when building it failed, ends the thread
                // instead of sending.
                if ("".equals(pipePath))
                {
                    return;
                }
                pipeSlot.sendPipe(pipePath, "SCHEDULER");
            } else
            {
                pipeSlot.sendPipe(pipePath, "UI");
            }

            try
            {
                // Any exception from the sleep is ignored, and the loop then rechecks stopped.
                sleeper.sleep(10000);
            } catch (Exception e)
            {}
        }
    }

    public void requestStop()
    {
        stopped = true;
        sleeper.wakeUp();
    }
}
