/*
 * Runs an external command and connects its output and error streams to a CommandEventSource.
 * Every overload funnels into the nine-argument execute. That method starts the process, starts
 * one reader thread per stream and writes any stdin text. It then either returns 0 at once,
 * leaving the output reader to report the exit, or waits for the status, lets the readers finish,
 * fires the exit event and closes WinProcess handles.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.afc.util.WinProcess;

import java.io.File;
import java.io.IOException;

public class ProcessRunner extends CommandSupport
{
    public static int execute(String command, String[] envp, File dir, CommandEventSource source)
            throws IOException, InterruptedException
    {
        return execute(command, envp, dir, source, true, null);
    }

    public static int execute(String command, String[] envp, File dir, CommandEventSource source, boolean wait,
            String stdin)
            throws IOException, InterruptedException
    {
        // The command string is split into an argument array by splitCommand before running.
        return execute(splitCommand(command), envp, dir, source, wait, stdin);
    }

    /** Runs the command and waits for it, with nobody listening to its output. */
    public static int execute(String[] cmdarray, String[] envp, File dir)
            throws IOException, InterruptedException
    {
        return execute(cmdarray, envp, dir, null);
    }

    /** Runs the command and returns its output lines (and, with collectErrors, its error lines) and exit status (mode). */
    public static PathCollector execute(String[] cmdarray, String[] envp, File dir, boolean collectErrors)
            throws IOException, InterruptedException
    {
        final PathCollector lines = new PathCollector();
        CommandEventSource source = new CommandEventSource();
        source.addListener(new CommandListener()
        {
            public void onOutput(com.ixdaria.afc.event.ObjectEvent e) { lines.addIncluded(String.valueOf(e.getPayload())); }
            public void onError(com.ixdaria.afc.event.ObjectEvent e) { if (collectErrors) lines.addExcluded(String.valueOf(e.getPayload())); }
            public void onExit(com.ixdaria.afc.event.ObjectEvent e) { }
        });
        // The blocking overload runs first, so the lines gathered during the drain wait are in
        // place when the status is stored as the mode.
        lines.setMode(execute(cmdarray, envp, dir, source));
        return lines;
    }

    public static int execute(String[] cmdarray, String[] envp, File dir, CommandEventSource source)
            throws IOException, InterruptedException
    {
        return execute(cmdarray, envp, dir, source, true, null);
    }

    public static int execute(String[] cmdarray, String[] envp, File dir, CommandEventSource source, boolean wait,
            String stdin)
            throws IOException, InterruptedException
    {
        return execute(cmdarray, envp, dir, source, wait, null, null, null, stdin);
    }

    public static int execute(String[] p_CmdArray, String[] p_EnvArray, File dir, CommandEventSource source,
            final boolean p_Wait, String rambinPath, String workPath, String outputfilename, String stdin)
            throws IOException, InterruptedException
    {

        // A null or empty command is never started; -1 is returned and no event fires.
        if (p_CmdArray == null || p_CmdArray.length == 0)
        {
            return -1;
        }

        Process process = startProcess(p_CmdArray, p_EnvArray, dir, rambinPath, workPath, outputfilename);
        SleepTimer sleeper = new SleepTimer();
        // A 125 ms pause follows the start, and another follows launching the readers, before
        // stdin is written.
        sleeper.sleep(125);

        ProcessErrorReader readErr = new ProcessErrorReader(process, source);
        ProcessOutputReader readOutput = new ProcessOutputReader(process, source, p_Wait);
        // Both streams are drained on their own threads so neither pipe fills while the process
        // runs.
        Thread inErr = new Thread(readErr, "[LineCommand.execute][ReadErrorStream][1]");
        inErr.start();
        Thread inOutput = new Thread(readOutput, "[LineCommand.execute][ReadOutputStream][1]");
        inOutput.start();

        sleeper.sleep(125);
        int status;
        try
        {
            writeStdin(process, stdin);
            // Without waiting, 0 is returned whatever the outcome; the output reader later fires
            // the exit event with the real status.
            if (!p_Wait)
            {
                return 0;
            }

            status = process.waitFor();
        }
        catch (IOException e)
        {
            // On failure the process is destroyed, and handles are closed here only in wait mode,
            // since otherwise the output reader closes them.
            releaseProcess(process, p_Wait);
            throw e;
        }
        catch (InterruptedException e)
        {
            releaseProcess(process, p_Wait);
            throw e;
        }

        // Wait for stdout/stderr to drain; the number of checks is bounded only when LIMIT_STREAM_DRAIN is set
        int maxDrainChecks = 30;
        // With the limit on, checks 0 through 30 allow up to 31 sleeps of 500 ms, about 15.5
        // seconds.
        for (int check = 0; (inErr.isAlive() || inOutput.isAlive()) && ((!SystemFlags.LIMIT_STREAM_DRAIN) || check <= maxDrainChecks); check++)
        {
            sleeper.sleep(500);
        }

        if (source != null)
        {
            // The exit event fires after the drain wait, so listeners get it after the stream
            // lines that arrived in time.
            source.fireExit(new Integer(status));
        }
        try
        {
            if (process instanceof WinProcess)
            {
                WinProcess wp = (WinProcess) process;
                wp.closeHandles();
            }
            ;
        }
        catch (IOException e)
        {
            if (source != null)
                source.fireOutput("[" + e.toString() + "] " + e.getMessage());
        }

        return status;
    }

    /**
     * Destroys the process and, when closeHandles is set and it is a WinProcess, closes its
     * handles, ignoring failures.
     */
    private static void releaseProcess(Process process, boolean closeHandles)
    {
        process.destroy();
        if (closeHandles && process instanceof WinProcess)
        {
            try
            {
                ((WinProcess) process).closeHandles();
            }
            catch (IOException e)
            {
            }
        }
    }
}
