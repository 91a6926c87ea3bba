/*
 * Runs a background heartbeat that marks a process as running through a status file in an IPC
 * directory and watches a second status file for a stop signal. run() first clears both locks and
 * writes the running status. It then loops every two seconds: it checks the stop lock, rewrites
 * the running file when that file is missing or a minute old, and triggers garbage collection at
 * most every 30 seconds. The loop ends on the stop signal, on stopRunning2(), or on error, and
 * both locks are released in each case. Subclasses choose the file names by overriding
 * getRunningStatus() and getStoppedStatus().
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.core.BackupLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class IpcThread
    extends Thread
{
    /**
     * Start debug from com.ixdaria.obc.core.BackupLogger, or
     * set system property com.ixdaria.obc.core.ipc.IpcThread.debug to true
     */
    public static final boolean debugEnabled = BackupLogger.debug || "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.ipc.IpcThread.debug"));

    /**
     * 30,000 ms between explicit garbage collections.
     */
    private final static long gcInterval = 30 * 1000;
    /**
     * Static, so the 30-second interval is counted across all IpcThread instances in the JVM
     * rather than per thread.
     */
    private static long lastGcTime = 0;

    /**
     * Set by stopRunning2() and checked after each sleep.
     */
    private boolean stopRequested = false;
    private SleepTimer waiter = new SleepTimer();

    protected File ipcHome; // directory holding the IPC status files
    private File runningFile;
    private IpcLock runningLock;
    private File stoppedFile;
    private IpcLock stoppedLock;
    /**
     * Text written into the running file; separate from getRunningStatus(), which names that file.
     */
    private String runningStatus;

    protected BackupSetEvent event; // Used for logging only

    /**
     * init2 runs during construction, so the IPC directory exists and its permissions are opened
     * before start().
     */
    public IpcThread(String name, File fIpcHome, String sRunningStatus, BackupSetEvent listener)
    {
        super(name);
        event = listener;
        init2(fIpcHome, sRunningStatus);
    }

    private void init2(File fIpcHome, String sRunningStatus)
    {
        if(debugEnabled)
        {
            logInfo(BackupLogger.formatMessage("IpcThread", "init(File, String)", getName() + " Start initialization. fIpcHome:" + (fIpcHome == null ? null : fIpcHome.getAbsolutePath()) + ", sRunningStatus:" + sRunningStatus));
        }
        // A null home is replaced by an empty relative path.
        if(fIpcHome == null)
        {
            fIpcHome = new java.io.File("");
        }
        ipcHome = fIpcHome;
        if(!fIpcHome.exists())
        {
            FileUtil.mkdirs(fIpcHome, true);
        }
        chmodRecursive(fIpcHome); // Open up the read permissions of the IPC home
        // The parent directory is opened as well; a null parent is skipped inside chmodRecursive.
        chmodRecursive(fIpcHome.getParentFile()); // We might as well make sure the parent is open to reading
        runningStatus = sRunningStatus;
        if(debugEnabled)
        {
            logInfo(BackupLogger.formatMessage("IpcThread", "init(File, String)", getName() + " Finished initialization."));
        }
    }

    public void run()
    {
        long lTime;
        try
        {
            // Clears locks left over from an earlier run before writing the new status.
            resetStatus(runningStatus);
            while(true)
            {
                try
                {
                    // A stop signal ends the loop through onStopped(), and the finally block still
                    // releases both locks.
                    if(isStopped2())
                    {
                        onStopped();
                        return; // Jump to finally{}
                    }
                    lTime = System.currentTimeMillis();
                    // For example, a file last modified 65,000 ms ago is rewritten and one
                    // modified 30,000 ms ago is left alone, so with the two-second sleep the file
                    // is refreshed about once a minute.
                    if(!getRunningFile().exists() || (lTime - getRunningFile().lastModified()) >= 60 * 1000)
                    {
                        writeStatus(runningStatus);
                    }
                    // lastGcTime starts at 0, so the first pass in the JVM always collects.
                    if((lTime - lastGcTime) >= gcInterval)
                    {
                        System.gc();
                        System.runFinalization();
                        lastGcTime = lTime;
                    }
                }
                catch(Exception e)
                {
                    // ignore. Go ahead and sleep and then continue
                }
                // Exceptions in one pass are dropped so that the heartbeat keeps going, and the
                // sleep runs even after one.
                waiter.sleep(2 * 1000);
                // Checked only after the sleep; stopRunning2() also calls waiter.wakeUp() along
                // with setting the flag.
                if(stopRequested)
                {
                    break;
                }
            }
        }
        catch(Throwable throwable)
        {
            if(debugEnabled)
            {
                logInfo(BackupLogger.formatMessage("IpcThread", "run()", getName() + " Error:" + throwable.getMessage()));
                throwable.printStackTrace();
            }
            // A Throwable that escapes the per-pass catch, such as one from resetStatus, reaches
            // onError().
            onError(throwable);
        }
        finally
        {
            releaseRunningLock();
            releaseStoppedLock();
        }
    }

    /**
     * Empty hooks for subclasses: onStopped runs when the stop lock is active, and onError runs on
     * a failure that ends run().
     */
    protected void onStopped()
    {
    }

    protected void onError(Throwable throwable)
    {
    }

    //[BEGIN] Override Here
    //--------------------------------------------------------------------------------------------------
    protected void logInfo(String s)
    {
        // Sent to the event listener when one was given, otherwise to standard output.
        if(event != null)
        {
            event.fireLogInfoEvent(s);
        }
        else
        {
            System.out.println(s);
        }
    }

    protected String getRunningStatus()
    {
        return "running";
    }

    /**
     * Returns the first line of the running file, which holds the status text that writeStatus
     * stored.
     */
    public String readRunningStatus()
        throws IOException
    {
        return readFirstLine(getRunningFile());
    }

    protected String getStoppedStatus()
    {
        return "stop";
    }

    public String readStoppedStatus()
        throws IOException
    {
        return readFirstLine(getStoppedFile());
    }
    //--------------------------------------------------------------------------------------------------
    //[END] Override Here

    protected String readFirstLine(File file)
        throws IOException
    {
        // Returns null for an empty file, as readLine() does at end of stream; the reader is
        // closed even if reading fails.
        BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
        String sText = "";
        try
        {
            sText = bufferedReader.readLine();
        }
        finally
        {
            bufferedReader.close();
        }
        return sText;
    }

    /**
     * Resolved once under ipcHome from getRunningStatus() and then cached, so an override must
     * return its final name before the first call.
     */
    public File getRunningFile()
    {
        if(runningFile != null)
        {
            return runningFile;
        }
        else
        {
            runningFile = new java.io.File(ipcHome, getRunningStatus());
            return runningFile;
        }
    }

    protected IpcLock getRunningLock()
    {
        if(runningLock != null)
        {
            return runningLock;
        }
        else
        {
            // The running lock gets 61,000 ms, which is the two-second sleep plus 59 seconds.
            runningLock = new IpcLock(getRunningFile(), (2 * 1000) + (59 * 1000));
            return runningLock;
        }
    }

    protected File getStoppedFile()
    {
        if(stoppedFile != null)
        {
            return stoppedFile;
        }
        else
        {
            stoppedFile = new java.io.File(ipcHome, getStoppedStatus());
            return stoppedFile;
        }
    }

    protected IpcLock getStoppedLock()
    {
        if(stoppedLock != null)
        {
            return stoppedLock;
        }
        else
        {
            // The stopped lock uses the IpcLock constructor without a time value.
            stoppedLock = new IpcLock(getStoppedFile());
            return stoppedLock;
        }
    }

    /**
     * Sets the flag that run() checks after each sleep and wakes the sleeping timer.
     */
    public void stopRunning2()
    {
        if(debugEnabled)
        {
            logInfo(BackupLogger.formatMessage("IpcThread", "stopRunning()", getName() + " Stop Running"));
        }
        stopRequested = true;
        waiter.wakeUp();
    }

    /**
     * Active state of the running lock, as IpcLock judges it.
     */
    public boolean isRunning2()
    {
        boolean bIsRunning = getRunningLock().isActive();
        if(debugEnabled)
        {
            logInfo(BackupLogger.formatMessage("IpcThread", "isRunning()", getName() + " bIsRunning:" + bIsRunning));
        }
        return bIsRunning;
    }

    protected boolean isStopped2()
    {
        boolean bIsStopped = getStoppedLock().isActive();
        if(debugEnabled)
        {
            logInfo(BackupLogger.formatMessage("IpcThread", "isStopped()", getName() + " bIsStopped:" + bIsStopped));
        }
        return bIsStopped;
    }

    protected void releaseRunningLock()
    {
        try
        {
            getRunningLock().release();
        }
        catch(IOException ioexception)
        {
            // ignore
        }
    }

    protected void releaseStoppedLock()
    {
        try
        {
            getStoppedLock().release();
        }
        catch(IOException ioexception)
        {
            // ignore
        }
    }

    protected void resetStatus(String sNewStatus)
        throws IOException
    {
        // First of all, clean up any previous status
        try
        {
            getRunningLock().release();
            getStoppedLock().release();
        }
        catch(IOException ioexception)
        {
            // ignore
        }
        writeStatus(sNewStatus);
    }

    protected void writeStatus(String sNewStatus)
        throws IOException
    {
        // A null or empty status touches the running file instead of writing text into it.
        if(sNewStatus == null || "".equals(sNewStatus))
        {
            getRunningLock().touch();
        }
        else
        {
            getRunningLock().write(sNewStatus);
        }
    }

    protected void chmodRecursive(File file)
    {
        // Skipped for a null file and when Platform flags Windows or NetWare.
        if(file == null || Platform.isWindows || Platform.isNetWare)
        {
            return;
        }
        try
        {
            String rcmd[] = null;
            // a+rX grants read access to everyone across the whole tree, and execute only on
            // directories and on files that are already executable.
            rcmd = new String[] {"/bin/chmod", "-R", "a+rX", file.getCanonicalPath()};
            // Output is discarded and waitFor() blocks until chmod exits; any failure is dropped.
            Process process = new ProcessBuilder(rcmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            process.waitFor();
        }
        catch(Throwable ioexception)
        {
            // Failures, e.g. when chmod is not available, are ignored
        }
    }
}
